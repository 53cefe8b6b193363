/*
 * Computes a 7x7 integer two-dimensional transform in two passes. A column pass reads seven input
 * rows at a stride of 8 and writes scaled intermediates into a private 49-entry work buffer. A row
 * pass then reads that buffer at a stride of 7 and writes each output row at dst, moving on by
 * pitch. The work buffer is instance state, so one instance cannot run two transforms at the same
 * time.
 */
package unnamed;

public final class DctTransform extends Idct3 {
	
	/**
	 * Holds the column-pass results as 7 rows of 7, indexed row*7+column, and is read row by row
	 * in the second pass.
	 */
	private final int[] work = new int[49];
	
	public DctTransform() {
		super(0x3C, 7, 7);
	}
	
	/**
	 * Two passes: the columns of the input are transformed into the work
	 * buffer, then the rows of the work buffer into the output.
	 */
	public final void transform(final int[] in, final int[] out, int dst, final int pitch) {
		int row = 0;
		final int[] work = this.work;

		// Column pass: the input is read with a row stride of 8, so in must hold at least 55
		// entries, since the highest index is 6+48.
		for (int i = 0; i < 7; i++) {
			int x0 = in[i + 0] << 13;
			int x2 = in[i + 16];
			int x4 = in[i + 32];
			int x6 = in[i + 48];
			int d46 = (x4 - x6) * 7223;
			int d24 = (x2 - x4) * 2577;
			int e1 = d46 + d24 + x0 - x4 * 15083;
			int s26 = x2 + x6;
			int diff = x4 - s26;
			int base = s26 * 10437 + x0;
			int e0 = d46 + (base - x6 * 636);
			int e2 = d24 + (base - x2 * 20239);
			int mid = x0 + diff * 11585;
			int x1 = in[i + 8];
			int x3 = in[i + 24];
			int x5 = in[i + 40];
			int s13 = (x1 + x3) * 7662;
			int d13 = (x1 - x3) * 1394;
			int p0 = s13 - d13;
			int p1 = s13 + d13;
			int s35 = (x3 + x5) * -11294;
			int o1 = p1 + s35;
			int s15 = (x1 + x5) * 5026;
			int o0 = p0 + s15;
			int o2 = s35 + (s15 + x5 * 15325);
			// Outputs are written in mirrored pairs (0/6, 1/5, 2/4) as the even part plus or minus
			// the odd part, and the middle entry comes from the even part alone; the intermediates
			// are shifted right by 11.
			work[i + 0] = e0 + o0 >> 11;
			work[i + 42] = e0 - o0 >> 11;
			work[i + 7] = e1 + o1 >> 11;
			work[i + 35] = e1 - o1 >> 11;
			work[i + 14] = e2 + o2 >> 11;
			work[i + 28] = e2 - o2 >> 11;
			work[i + 21] = mid >> 11;
		}

		for (int i = 0; i < 7; i++) {
			int x0 = work[row + 0] << 13;
			int x2 = work[row + 2];
			int x4 = work[row + 4];
			int x6 = work[row + 6];
			int d46 = (x4 - x6) * 7223;
			int d24 = (x2 - x4) * 2577;
			int e1 = d46 + d24 + x0 - x4 * 15083;
			int s26 = x2 + x6;
			int diff = x4 - s26;
			int base = s26 * 10437 + x0;
			int e0 = d46 + (base - x6 * 636);
			int e2 = d24 + (base - x2 * 20239);
			int mid = x0 + diff * 11585;
			int x1 = work[row + 1];
			int x3 = work[row + 3];
			int x5 = work[row + 5];
			int s13 = (x1 + x3) * 7662;
			int d13 = (x1 - x3) * 1394;
			int p0 = s13 - d13;
			int p1 = s13 + d13;
			int s35 = (x3 + x5) * -11294;
			int o1 = p1 + s35;
			int s15 = (x1 + x5) * 5026;
			int o0 = p0 + s15;
			int o2 = s35 + (s15 + x5 * 15325);
			// Row pass: the final shift is by 18, giving 29 bits of right shift across both
			// passes; out must hold at least dst + 6*pitch + 7 entries.
			out[dst + 0] = e0 + o0 >> 18;
			out[dst + 6] = e0 - o0 >> 18;
			out[dst + 1] = e1 + o1 >> 18;
			out[dst + 5] = e1 - o1 >> 18;
			out[dst + 2] = e2 + o2 >> 18;
			out[dst + 4] = e2 - o2 >> 18;
			out[dst + 3] = mid >> 18;
			dst += pitch;
			row += 7;
		}
	}
}
