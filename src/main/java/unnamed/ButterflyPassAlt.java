/*
 * Performs the same 2x2 butterfly as ButterflyPass, but on the Idct base: it reads coefficients 0,
 * 1, 8 and 9 and writes two output rows, stride apart.
 */
package unnamed;

public final class ButterflyPassAlt extends Idct {

    public ButterflyPassAlt() {
        super(5, 2, 2);
    }

    public final void transform(int[] input, int[] output, int yOffset,
            int stride) {
        {
            int n0, o0, n1, o1;

            n0 = input[0] + input[8];
            n1 = input[0] - input[8];
            o0 = input[1] + input[9];
            o1 = input[1] - input[9];

            output[0 + yOffset] = (n0 + o0) >> 3;
            output[1 + yOffset] = (n0 - o0) >> 3;

            // yOffset is a local copy, so moving to the second row leaves the caller's offset
            // unchanged.
            yOffset += stride;

            output[0 + yOffset] = (n1 + o1) >> 3;
            output[1 + yOffset] = (n1 - o1) >> 3;
        }
    }

}
