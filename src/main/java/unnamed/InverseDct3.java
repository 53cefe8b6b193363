/*
 * Inverse-transforms a 3×3 block in two fixed-point passes. The first pass works on columns of the
 * coefficient block, read with a row stride of 8, and stores them in the private 9-entry buffer.
 * The second pass turns each row of that buffer into three output pixels, one output row per
 * strideY step.
 */
package unnamed;

// 3×3 inverse DCT.
public final class InverseDct3 extends Idct {
	private final int[] buffer = new int[9];

	public InverseDct3() {
		super(13, 3, 3);
		}
	
	public final void transform(int[] dctBlock, int[] output, int outputOffset, int strideY) {
		int[] workBuffer = buffer;

		for (int y = 0; y < 3; ++y) {
			int dc = dctBlock[y + 0] << 13;
			int in2 = dctBlock[y + 16];
			int term2 = 5792 * in2;
			int evenSum = dc + term2;
			int evenMid = dc - term2 - term2;
			int in1 = dctBlock[y + 8];
			int term1 = 10033 * in1;
			workBuffer[y + 0] = (evenSum + term1) >> 11;
			workBuffer[y + 6] = (evenSum - term1) >> 11;
			workBuffer[y + 3] = evenMid >> 11;
			}
		
		for (int y = 0; y < 3; ++y) {
			int dc = workBuffer[y * 3] << 13;
			int in2 = workBuffer[y * 3 + 2];
			int term2 = 5792 * in2;
			int evenSum = dc + term2;
			int evenMid = dc - term2 - term2;
			int in1 = workBuffer[y * 3 + 1];
			int term1 = 10033 * in1;
			// A block with only a DC coefficient of 80 puts 320 in every buffer entry, then (320
			// << 13) >> 18 = 10 per pixel, the same as InverseDct1's 80 >> 3.
			output[outputOffset + 0] = (evenSum + term1) >> 18;
			output[outputOffset + 2] = (evenSum - term1) >> 18;
			output[outputOffset + 1] = evenMid >> 18;
			outputOffset += strideY;
			}
		}
	}
