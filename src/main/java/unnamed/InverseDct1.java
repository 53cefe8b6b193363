/*
 * Outputs the DC coefficient shifted right by 3 and ignores every other coefficient and the
 * stride.
 */
package unnamed;

// 1×1 inverse DCT.
public final class InverseDct1 extends Idct3 {
	public InverseDct1() {
		super(1, 1, 1);
		}
	
	public final void transform(int[] dctBlock, int[] output, int outputOffset, int strideY) {
		output[outputOffset] = dctBlock[0] >> 3;
		}
	}
