/*
 * Butterfly on a 2x2 block: reads indices 0, 1, 8 and 9 (row stride 8), forms sums and
 * differences, and writes four results shifted right by 3 at offset and offset+stride.
 */
package unnamed;

public final class Dct2Transform extends Idct {
	public Dct2Transform() {
		super(5, 2, 2);
	}
	
	public final void transform(int[] buffer, int[] out, int offset, int stride) {
		int sum0 = buffer[0];
		int diff0 = buffer[8];
		sum0 = sum0 + diff0;
		diff0 = buffer[0] - diff0;
		int sum1 = buffer[1];
		int diff1 = buffer[9];
		sum1 += diff1;
		diff1 = buffer[1] - diff1;
		out[offset] = sum0 + sum1 >> 3;
		out[offset + 1] = sum0 - sum1 >> 3;
		int row = offset + stride;
		out[row] = diff0 + diff1 >> 3;
		out[row + 1] = diff0 - diff1 >> 3;
	}
}
