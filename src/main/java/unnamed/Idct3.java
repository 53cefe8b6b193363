/*
 * Abstract base for inverse DCT kernels: each subclass carries its output width, height and size,
 * and a static factory picks the subclass from an integer type, after which callers push
 * coefficient blocks through transform into a strided destination array.
 */
package unnamed;

/**
 * Inverse Discrete Cosine Transform (IDCT)
 */
public abstract class Idct3 {
    public final int width;
    public final int height;
    public final int size;

    public Idct3(int size, int width, int height) {
        this.width = width;
        this.height = height;
        this.size = size;
    }

    public static Idct3 create(int size, int type) {
        // The type is 8 * type / size rounded up; for example size 16 and type 4 give ceilDiv(32,
        // 16) = 2, which selects ButterflyPass.
        return createByType(IntMath.ceilDiv(8 * type, size));
    }

    public static Idct3 createByType(int type) {
        if (type <= 1) {
            return new InverseDct1();
        }
        switch (type) {
            case 2:
                return new ButterflyPass();
            case 3:
                return new Idct3Scaled();
            case 4:
                return new Dct4x4Pass();
            case 5:
                return new InverseDct5();
            case 6:
                return new Idct2();
            case 7:
                return new DctTransform();
            default:
                return new InverseDctDecoder();
        }
    }

    public abstract void transform(int[] src, int[] dst, int dstOffset, int dstStride);

    public String toString() {
        return new StringBuffer("Idct ").append(this.width).append("x").append(this.height).toString();
    }
}
