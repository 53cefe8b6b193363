/*
 * Turns a 1x1 block's sole coefficient into one output, divided by eight.
 */
package unnamed;

public final class Idct1 extends Idct {

	public Idct1() {
		super(1, 1, 1);
	}

	public final void transform(int[] input, int[] output, int outputOffset, int stride) {
		output[outputOffset] = (input[0] >> 3);
	}
}
