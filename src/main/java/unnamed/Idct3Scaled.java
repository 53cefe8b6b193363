/*
 * Computes a 3x3 inverse DCT from an 8-wide coefficient block: a column pass into a reused
 * workspace, then a row pass into output.
 */
package unnamed;

/**
 * Scaled inverse DCT for 3x3 matrices
 *
 */
public final class Idct3Scaled extends Idct3 {
	/**
	 * Column-pass results, three per column, reused across every transform call.
	 */
	private final int[] workspace = new int[3 * 3];

	public Idct3Scaled() {
		super(13, 3, 3);
	}

	public final void transform(int[] input, int[] output, int outputOffset, int stride) {
		int tmp0;
		int col;
		int shift;
		int index = outputOffset;
		int[] work = workspace;
		for (col = 0; col < 3; col++) {
			shift = col + 0;
			tmp0 = input[shift] << 13;
			// Input rows sit 8 entries apart; column results land 3 entries apart.
			work[col + 0] = (tmp0 + (input[col + 16] * 5792) + (input[col + 8] * 10033)) >> 11;
			work[col + 6] = (tmp0 + (input[col + 16] * 5792) - (input[col + 8] * 10033)) >> 11;
			work[col + 3] = (tmp0 - (input[col + 16] * 5792) - (input[col + 16] * 5792)) >> 11;
		}
		for (col = 0; col < 3; col++) {
			shift = col * 3 + 0;
			tmp0 = work[shift] << 13;
			output[index + 0] = (tmp0 + (work[col * 3 + 2] * 5792) + (work[col * 3 + 1] * 10033)) >> 18;
			output[index + 2] = (tmp0 + (work[col * 3 + 2] * 5792) - (work[col * 3 + 1] * 10033)) >> 18;
			output[index + 1] = (tmp0 - (work[col * 3 + 2] * 5792) - (work[col * 3 + 2] * 5792)) >> 18;
			// Each workspace row yields one output row; the next starts stride entries on.
			index += stride;
		}
	}
}
