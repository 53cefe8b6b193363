/*
 * Inverse-transforms a 5×5 block with the same two-pass layout as the 3×3 version. The first pass
 * reads coefficient rows at offsets 0, 8, 16, 24 and 32 and stores column results in the private
 * 25-entry buffer. The second pass combines each buffer row into five pixels per output row.
 */
package unnamed;

// 5×5 inverse DCT.
public final class InverseDct5 extends Idct3 {
	private final int[] buffer = new int[25];

	public InverseDct5() {
		super(40, 5, 5);
		}

	public final void transform(int[] dctBlock, int[] output, int outputOffset, int strideY) {
		int inputOffset = 0;
		int[] workBuffer = buffer;

		for (int y = 0; y < 5; ++y) {
			int dc = dctBlock[y + 0] << 13;
			int in2 = dctBlock[y + 16];
			int in4 = dctBlock[y + 32];
			// Terms 2 and 4 reach the even part only through their sum and difference. Positions 0
			// and 4 share even0, positions 1 and 3 share even1, and the centre takes even2 with no
			// odd term.
			int sum24 = 6476 * (in2 + in4);
			int diff24 = 2896 * (in2 - in4);
			int base = dc + diff24;
			int even0 = base + sum24;
			int even1 = base - sum24;
			int even2 = dc - (diff24 << 2);
			int odd1 = dctBlock[y + 8];
			int odd3 = dctBlock[y + 24];
			int oddCommon = 6809 * (odd1 + odd3);
			int oddA = oddCommon + 4208 * odd1;
			int oddB = oddCommon - 17827 * odd3;
			workBuffer[y + 0] = (even0 + oddA) >> 11;
			workBuffer[y + 20] = (even0 - oddA) >> 11;
			workBuffer[y + 5] = (even1 + oddB) >> 11;
			workBuffer[y + 15] = (even1 - oddB) >> 11;
			workBuffer[y + 10] = even2 >> 11;
			}
		
		// inputOffset walks the buffer one row of 5 entries at a time.
		for (int y = 0; y < 5; ++y) {
			int dc = workBuffer[inputOffset + 0] << 13;
			int in2 = workBuffer[inputOffset + 2];
			int in4 = workBuffer[inputOffset + 4];
			int sum24 = 6476 * (in2 + in4);
			int diff24 = 2896 * (in2 - in4);
			int base = dc + diff24;
			int even0 = base + sum24;
			int even1 = base - sum24;
			int even2 = dc - (diff24 << 2);
			int odd1 = workBuffer[inputOffset + 1];
			int odd3 = workBuffer[inputOffset + 3];
			int oddCommon = 6809 * (odd1 + odd3);
			int oddA = oddCommon + 4208 * odd1;
			int oddB = oddCommon - 17827 * odd3;
			output[outputOffset + 0] = (even0 + oddA) >> 18;
			output[outputOffset + 4] = (even0 - oddA) >> 18;
			output[outputOffset + 1] = (even1 + oddB) >> 18;
			output[outputOffset + 3] = (even1 - oddB) >> 18;
			output[outputOffset + 2] = even2 >> 18;
			outputOffset += strideY;
			inputOffset += 5;
			}
		}
	}
