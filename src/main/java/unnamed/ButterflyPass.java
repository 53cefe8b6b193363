/*
 * Computes a 2x2 inverse transform from the coefficients at indices 0, 1, 8 and 9 (a row stride of
 * 8) and writes two output rows, stride apart.
 */
package unnamed;

public final class ButterflyPass extends Idct3 {

    public ButterflyPass() {
        super(5, 2, 2);
    }

    public final void transform(int[] input, int[] output, int yOffset, int stride) {
        {
            int n0, o0, n1, o1;

            n0 = input[0] + input[8];
            n1 = input[0] - input[8];
            o0 = input[1] + input[9];
            o1 = input[1] - input[9];

            // >> 3 divides by 8, rounding toward negative infinity; input[0] = 8 with the other
            // three at 0 gives 1 in all four outputs.
            output[0 + yOffset] = (n0 + o0) >> 3;
            output[1 + yOffset] = (n0 - o0) >> 3;

            yOffset += stride;

            output[0 + yOffset] = (n1 + o1) >> 3;
            output[1 + yOffset] = (n1 - o1) >> 3;
        }
    }

}
