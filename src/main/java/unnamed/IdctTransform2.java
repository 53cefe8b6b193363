/*
 * Transforms the 3 x 3 corner of a coefficient array whose rows lie 8 entries apart into 3 x 3
 * output values, first over columns into workBuffer, then over rows into out. Products are scaled
 * by 2^13; the first pass shifts right by 11 and the second by 18.
 */
package unnamed;

public final class IdctTransform2 extends Idct {
    private final int[] workBuffer = new int[9];

    public IdctTransform2() {
        super(13, 3, 3);
    }

    public final void transform(int[] in, int[] out, int outOffset, int step) {
        int[] tmp = this.workBuffer;

        // First pass: transform columns
        for (int i = 0; i < 3; i++) {
            int dcTerm = in[i] << 13;
            int lowBand = in[i + 16] * 5792;
            int term1 = dcTerm + lowBand;
            int term2 = dcTerm - lowBand - lowBand;
            int highBand = in[i + 8] * 10033;
            // workBuffer is row-major: column i writes entries i, i + 3 and i + 6, which the row
            // pass reads as tmp[i * 3 ..].
            tmp[i] = term1 + highBand >> 11;
            tmp[i + 6] = term1 - highBand >> 11;
            tmp[i + 3] = term2 >> 11;
        }

        // Second pass: transform rows
        for (int i = 0; i < 3; i++) {
            int dcTerm = tmp[i * 3] << 13;
            int lowBand = tmp[i * 3 + 2] * 5792;
            int term1 = dcTerm + lowBand;
            int term2 = dcTerm - lowBand - lowBand;
            int highBand = tmp[i * 3 + 1] * 10033;
            // Example: in[0] = 8 with all else 0 gives 32 in tmp[0], tmp[3] and tmp[6]; each
            // becomes 32 << 13 >> 18 = 1, so all nine outputs are 1.
            out[outOffset] = term1 + highBand >> 18;
            out[outOffset + 2] = term1 - highBand >> 18;
            out[outOffset + 1] = term2 >> 18;
            // step is the distance between output rows in out.
            outOffset += step;
        }
    }
}
