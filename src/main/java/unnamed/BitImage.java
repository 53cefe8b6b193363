/*
 * One-bit image: each row packs 32 pixels per int, most significant bit first, and readPixel and
 * blendPixel share the same index math.
 */
package unnamed;

public final class BitImage extends Surface {
    private int rowStride;
    private int[] bits;

    private BitImage() { super(0, 0, 2, false); }

    protected final void allocate(int width, int height) {
        this.width = width;
        this.height = height;

        // Rows round up to whole ints, e.g. width 70 gives (70+31)>>>5 = 3 ints per row.
        rowStride = (this.width + 31) >>> 5;
        bits = new int[rowStride * this.height];
    }

    public final int readPixel(int x, int y) {
        return (((bits[((x >>> 5) + (rowStride * y))]) >>> (31 - (x & 31))) & 1) > 0 ? -1 : 0;
    }

    public final void blendPixel(int x, int y, int argb, int amount) {
        // Any nonzero alpha sets the bit and zero alpha clears it; amount has no effect.
        if ((argb >>> 24) > 0) {
            bits[(x >>> 5) + (rowStride * y)] |= (1 << (31 - (x & 31)));
        } else {
            bits[(x >>> 5) + (rowStride * y)] &= ~(1 << (31 - (x & 31)));
        }
    }
}
