/*
 * Two-pass 4x4 integer butterfly. The first pass combines each input column, whose rows lie 8
 * apart, into the instance's 16-entry scratch array. The second pass combines each scratch row and
 * writes four values per output row, moving down by stride. Because of the shared scratch, one
 * instance cannot serve overlapping calls.
 */
package unnamed;

public final class Dct4Transform extends Idct {
	private final int[] scratch;
	
	public Dct4Transform() {
		super(25, 4, 4);
		this.scratch = new int[16];
	}
	
	public final void transform(int[] buffer, int[] out, int offset, int stride) {
		int j = 0;
		int col;
		int[] data = this.scratch;
		
		// columns into the scratch buffer
		for (col = 0; col < 4; ++col) {
			int v0 = buffer[col];
			int v2 = buffer[col + 16];
			int even0 = (v0 + v2) << 2;
			int even1 = (v0 - v2) << 2;
			int v1 = buffer[col + 8];
			int v3 = buffer[col + 24];
			int temp = (v1 + v3) * 4433;
			int odd1 = temp - v3 * 15137 >> 11;
			int odd0 = temp + v1 * 6270 >> 11;
			data[col] = even0 + odd0;
			data[col + 12] = even0 - odd0;
			data[col + 4] = even1 + odd1;
			data[col + 8] = even1 - odd1;
		}
		
		// rows into the output
		for (col = 0; col < 4; ++col) {
			int v0 = data[j];
			int v2 = data[j + 2];
			// Evens are shifted up 13 while the odd products stay unshifted; the >> 18 on output
			// brings the sums back down.
			int even0 = (v0 + v2) << 13;
			int even1 = (v0 - v2) << 13;
			int v1 = data[j + 1];
			int v3 = data[j + 3];
			int temp = (v1 + v3) * 4433;
			int odd1 = temp - v3 * 15137;
			int odd0 = temp + v1 * 6270;
			out[offset] = even0 + odd0 >> 18;
			out[offset + 3] = even0 - odd0 >> 18;
			out[offset + 1] = even1 + odd1 >> 18;
			out[offset + 2] = even1 - odd1 >> 18;
			offset += stride;
			j += 4;
		}
		
	}
}
