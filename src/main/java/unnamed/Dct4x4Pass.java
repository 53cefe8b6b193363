/*
 * Applies a separable 4x4 inverse transform in fixed-point integers. A column pass reads four
 * coefficients per column at a row stride of 8 into a 16-entry scratch block. A row pass then
 * turns each scratch row into four outputs written stride apart. The scratch array is shared by
 * every call on one instance.
 */
package unnamed;

public final class Dct4x4Pass extends Idct3 {

    private final int []tempBlock = new int[16];

    public Dct4x4Pass() {
        super(25, 4, 4);
    }

    public final void transform(int[] input, int[] output, int yOffset, int stride) {
        int []block = tempBlock;
        int idx;
        {
            for (int column = 0; column < 4; column++) {
                {
                    int m, n, o, p, x0, x4, x8, xc, e0;
                    x0 = input[column + 0];
                    x8 = input[column + 16];

                    // + binds tighter than <<, so the sum and difference are multiplied by 4; this
                    // matches the odd part, whose products are shifted down by 11.
                    e0 = x0 + x8 << 2;
                    m = x0 - x8 << 2;

                    x4 = input[column + 8];
                    xc = input[column + 24];

                    p = x4 + xc;
                    n = p * 4433;
                    o = n + xc * -15137 >> 11;
                    p = n + x4 * 6270 >> 11;

                    // Even and odd results fill rows 0 to 3 of this column in the scratch block, 4
                    // ints apart.
                    block[0 + column] = e0 + p;
                    block[12 + column] = e0 - p;
                    block[4 + column] = m + o;
                    block[8 + column] = m - o;
                }
            }

            idx = 0;
            for (int row = 0; row < 4; row++) {
                {
                    int n, o, p, yg, yl, yh, x4, xc;
                    yg = block[0 + idx];
                    yl = block[2 + idx];

                    // The even terms are raised by 13 bits to the scale of the unshifted odd
                    // products. The final >> 18 removes those 13 bits, the 2 bits from the column
                    // pass and 3 more.
                    yh = yg + yl << 13;
                    yg = yg - yl << 13;

                    x4 = block[1 + idx];
                    xc = block[3 + idx];

                    p = x4 + xc;
                    n = p * 4433;
                    o = n + xc * -15137;
                    p = n + x4 * 6270;
                    output[0 + yOffset] = yh + p >> 18;
                    output[3 + yOffset] = yh - p >> 18;
                    output[1 + yOffset] = o + yg >> 18;
                    output[2 + yOffset] = yg - o >> 18;
                }
                // Each finished row moves output on by stride and the scratch index on by 4.
                yOffset += stride;
                idx += 4;
            }
        }
    }

}
