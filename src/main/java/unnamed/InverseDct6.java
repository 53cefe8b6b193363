/*
 * Inverse-transforms a 6×6 block with the same two-pass layout as the 5×5 version. Coefficient
 * rows at stride 8 go into the private 36-entry buffer, then each buffer row becomes six output
 * pixels at strideY spacing. The buffer belongs to the instance, so overlapping calls on one
 * instance would share it.
 */
package unnamed;

// 6×6 inverse DCT.
public final class InverseDct6 extends Idct {
	private final int[] buffer = new int[36];

	public InverseDct6() {
		super(52, 6, 6);
		}
	
	public final void transform(int[] dctBlock, int[] output, int outputOffset, int strideY) {
		int inputOffset = 0;
		int[] workBuffer = buffer;

		for (int y = 0; y < 6; ++y) {
			int dc = dctBlock[y + 0] << 13;
			int term4 = dctBlock[y + 32] * 5792;
			int evenSum = dc + term4;
			// Rows 1 and 4 are kept at buffer scale here. evenMid is shifted now, and oddMid uses
			// << 2, which equals << 13 then >> 11, so the stores at y + 6 and y + 24 need no
			// further shift.
			int evenMid = (dc - term4 - term4) >> 11;
			int term2 = dctBlock[y + 16] * 10033;
			int even0 = evenSum + term2;
			int even2 = evenSum - term2;
			int odd1 = dctBlock[y + 8];
			int odd3 = dctBlock[y + 24];
			int odd5 = dctBlock[y + 40];
			int oddCommon = (odd1 + odd5) * 2998;
			int oddA = oddCommon + ((odd1 + odd3) << 13);
			int oddB = oddCommon + ((odd5 - odd3) << 13);
			int oddMid = (odd1 - odd3 - odd5) << 2;
			workBuffer[y + 0] = (even0 + oddA) >> 11;
			workBuffer[y + 30] = (even0 - oddA) >> 11;
			workBuffer[y + 6] = evenMid + oddMid;
			workBuffer[y + 24] = evenMid - oddMid;
			workBuffer[y + 12] = (even2 + oddB) >> 11;
			workBuffer[y + 18] = (even2 - oddB) >> 11;
			}

		for (int y = 0; y < 6; ++y) {
			int dc = workBuffer[inputOffset + 0] << 13;
			int term4 = workBuffer[inputOffset + 4] * 5792;
			int evenSum = dc + term4;
			int evenMid = dc - term4 - term4;
			int term2 = workBuffer[inputOffset + 2] * 10033;
			int even0 = evenSum + term2;
			int even2 = evenSum - term2;
			int odd1 = workBuffer[inputOffset + 1];
			// odd3 appears only unweighted, so it is pre-shifted by 13 to match the scaled odd1
			// and odd5 terms.
			int odd3 = workBuffer[inputOffset + 3] << 13;
			int odd5 = workBuffer[inputOffset + 5];
			int oddCommon = (odd1 + odd5) * 2998;
			int odd1Scaled = odd1 << 13;
			int odd5Scaled = odd5 << 13;
			int oddA = oddCommon + odd1Scaled + odd3;
			int oddB = oddCommon - odd3 + odd5Scaled;
			int oddMid = odd1Scaled - odd3 - odd5Scaled;
			output[outputOffset + 0] = (even0 + oddA) >> 18;
			output[outputOffset + 5] = (even0 - oddA) >> 18;
			output[outputOffset + 1] = (evenMid + oddMid) >> 18;
			output[outputOffset + 4] = (evenMid - oddMid) >> 18;
			output[outputOffset + 2] = (even2 + oddB) >> 18;
			output[outputOffset + 3] = (even2 - oddB) >> 18;
			outputOffset += strideY;
			inputOffset += 6;
			}
		}
	}
