/*
 * Base for integer inverse transforms that write a decoded coefficient block out as samples at a
 * reduced size. Each subclass fixes its block size and its output rows and columns, and createFor
 * picks the subclass from the scale wanted.
 */
package unnamed;

public abstract class Idct {
    public final int blockSize;
    public final int rows;
    public final int cols;

    protected Idct(int blockSize, int rows, int cols) {
        this.cols = cols;
        this.rows = rows;
        this.blockSize = blockSize;
    }

    public abstract void transform(
            int[] multipliers, int[] output, int addr, int outputDestLoc);

    public String toString() {
        return new StringBuffer("Idct ").append(rows).append("x").append(cols)
        		.toString();
    }

    public static Idct createFor(int dim, int blockSize) {
        // Rows come out as ceil(blockSize*8 / dim). For dim 8 and blockSize 4, (32+7)/8 = 4 picks
        // Dct4Transform. A result of 1 or less gives the 1x1 class, and 8 or more falls through to
        // InverseDct.
        blockSize *= 8;

        int rows;
        if ((rows = (blockSize + dim - 1) / dim) <= 1) {
            return new Idct1x1();
        }

        switch (rows) {
            case 2:
                return new Dct2Transform();
            case 3:
                return new IdctTransform2();
            case 4:
                return new Dct4Transform();
            case 5:
                return new Idct5x5();
            case 6:
                return new Dct36();
            case 7:
                return new IdctTransform();
        }
        return new InverseDct();
    }
}
