/*
 * Computes a 5x5 inverse transform in two passes. A column pass reads the top-left 5x5
 * coefficients of an 8-wide block into the scratch array, then a row pass writes from the scratch
 * into output.
 */
package unnamed;

public final class Idct5x5 extends Idct {
    /**
     * Scratch in rows of five, overwritten by every call to transform.
     */
    private final int[] intermediate = new int[25];

    public Idct5x5() {
        super(40, 5, 5);
    }

    public void transform(int[] multipliers, int[] output, int addr, int outputDestLoc) {
        int mulAddr;
        int i;
        int temp1, temp2, temp3;
        int p11, p12, p13;
        int tmpAddr = 0;
        int tmp10, tmp11, tmp12;
        final int[] t = intermediate;
        // columns: input rows are 8 entries apart
        for (i = 0; i < 5; i++) {
            // Column i reads rows 0 to 4 at i, i+8, ..., i+32. The first-row term is scaled up by
            // 13 bits to match the fixed-point constants.
            p11 = multipliers[i] << 13;
            p12 = multipliers[i + 16];
            p13 = multipliers[i + 32];

            temp1 = (p12 + p13) * 6476;
            temp3 = (p12 - p13) * 2896;
            tmp10 = p11 + temp3;
            tmp12 = p11 - (temp3 << 2);
            tmp11 = tmp10 - temp1;
            tmp10 += temp1;

            p11 = multipliers[i + 8];
            p13 = multipliers[i + 24];

            temp1 = (p11 + p13) * 6809;
            temp2 = temp1 + p11 * 4208;
            temp3 = temp1 - p13 * 17827;

            t[i] = (tmp10 + temp2) >> 11;
            t[i + 20] = (tmp10 - temp2) >> 11;
            t[i + 5] = (tmp11 + temp3) >> 11;
            t[i + 15] = (tmp11 - temp3) >> 11;
            t[i + 10] = tmp12 >> 11;
        }

        // rows: output rows are outputDestLoc entries apart
        for (i = 0; i < 5; i++) {
            mulAddr = tmpAddr;
            int idx;
            // Even terms come from t[row], t[row+2] and t[row+4], odd terms from t[row+1] and
            // t[row+3].
            idx = mulAddr++;
            p11 = t[idx] << 13;
            p12 = t[idx += 2];
            p13 = t[idx += 2];

            temp1 = (p12 + p13) * 6476;
            temp3 = (p12 - p13) * 2896;
            tmp10 = p11 + temp3;
            tmp12 = p11 - (temp3 << 2);
            tmp11 = tmp10 - temp1;
            tmp10 += temp1;

            p11 = t[mulAddr];
            p13 = t[mulAddr + 2];

            temp1 = (p11 + p13) * 6809;
            temp2 = temp1 + p11 * 4208;
            temp3 = temp1 - p13 * 17827;

            // The column pass shifted by 11 after a 13-bit scale, which keeps 2 extra bits.
            // Shifting by 18 removes those 13 + 2 bits plus 3 more, the same divide by eight as
            // the 1x1 case.
            output[addr] = (tmp10 + temp2) >> 18;
            output[addr + 4] = (tmp10 - temp2) >> 18;
            output[addr + 1] = (tmp11 + temp3) >> 18;
            output[addr + 3] = (tmp11 - temp3) >> 18;
            output[addr + 2] = tmp12 >> 18;

            addr += outputDestLoc;
            tmpAddr += 5;
        }
    }
}
