/*
 * Computes an 8x8 integer inverse DCT in two separable passes. First, each column of the row-major
 * coefficient block is transformed into the scratch array, keeping two extra fraction bits. Then
 * each scratch row is transformed and written as eight samples per destination row, moving by
 * stride from one row to the next. Outputs are neither offset nor clamped here.
 */
package unnamed;

/**
 * Integer 8x8 inverse discrete cosine transform.
 */
public final class InverseDct extends Idct {

	/**
	 * scratch buffer
	 */
	private final int[] coefficients = new int[64];

	/**
	 * Class constructor
	 *
	 */
	public InverseDct() {
		super(64, 8, 8);
	}

	/**
	 * 8x8 Inverse Discrete Cosine Transform.
	 *
	 * @param mcuBlock
	 *            block of dequantized coefficients
	 * @param dest
	 *            destination for samples
	 * @param planeOffset
	 *            offset in dest.
	 * @param stride
	 *            row stride in dest.
	 */
	public final void transform(int[] mcuBlock, int[] dest,
			int planeOffset, int stride) {

		// The scratch array is an instance field that every call reuses, so one instance can serve
		// only one call at a time.
		final int coefficients[] = this.coefficients;

		// first pass: columns, scaled by 2^11
		for (int column = 0; column < 8; column++) {
			// even part
			int in2 = mcuBlock[column + 16];
			int in6 = mcuBlock[column + 48];
			int rotation = (in2 + in6) * 4433;
			int tmp2 = rotation - in6 * 15137;
			int tmp3 = rotation + in2 * 6270;

			int in0 = mcuBlock[column + 0];
			int in4 = mcuBlock[column + 32];
			// Addition binds tighter than the shift, so the sum itself is shifted by 13. This puts
			// it on the same fixed-point scale as the products with the integer multipliers.
			int tmp0 = in0 + in4 << 13;
			int tmp1 = in0 - in4 << 13;

			int tmp10 = tmp0 + tmp3;
			int tmp13 = tmp0 - tmp3;
			int tmp11 = tmp1 + tmp2;
			int tmp12 = tmp1 - tmp2;

			// odd part
			int in7 = mcuBlock[column + 56];
			int in5 = mcuBlock[column + 40];
			int in3 = mcuBlock[column + 24];
			int in1 = mcuBlock[column + 8];

			int v1 = in7 + in1;
			int v2 = in5 + in3;
			int v3 = in7 + in3;
			int v4 = in5 + in1;
			int v5 = (v3 + v4) * 9633;

			int odd7 = in7 * 2446;
			int odd5 = in5 * 16819;
			int odd3 = in3 * 25172;
			int odd1 = in1 * 12299;
			v1 *= -7373;
			v2 *= -20995;
			v3 = v3 * -16069 + v5;
			v4 = v4 * -3196 + v5;

			odd7 += v1 + v3;
			odd5 += v2 + v4;
			odd3 += v2 + v3;
			odd1 += v1 + v4;

			// Each pair shares one even and one odd term, which yields outputs k and 7-k together.
			// Shifting by 11 removes all but two of the 13 fraction bits.
			coefficients[column + 0] = tmp10 + odd1 >> 11;
			coefficients[column + 56] = tmp10 - odd1 >> 11;
			coefficients[column + 8] = tmp11 + odd3 >> 11;
			coefficients[column + 48] = tmp11 - odd3 >> 11;
			coefficients[column + 16] = tmp12 + odd5 >> 11;
			coefficients[column + 40] = tmp12 - odd5 >> 11;
			coefficients[column + 24] = tmp13 + odd7 >> 11;
			coefficients[column + 32] = tmp13 - odd7 >> 11;
		}

		// second pass: rows, descaled into the destination plane
		int source = 0;
		for (int row = 8; row > 0; row--) {
			// even part
			int in2 = coefficients[source + 2];
			int in6 = coefficients[source + 6];
			int rotation = (in2 + in6) * 4433;
			int tmp2 = rotation - in6 * 15137;
			int tmp3 = rotation + in2 * 6270;

			int tmp0 = coefficients[source + 0] + coefficients[source + 4] << 13;
			int tmp1 = coefficients[source + 0] - coefficients[source + 4] << 13;

			int tmp10 = tmp0 + tmp3;
			int tmp13 = tmp0 - tmp3;
			int tmp11 = tmp1 + tmp2;
			int tmp12 = tmp1 - tmp2;

			// odd part
			int in7 = coefficients[source + 7];
			int in5 = coefficients[source + 5];
			int in3 = coefficients[source + 3];
			int in1 = coefficients[source + 1];

			int v1 = in7 + in1;
			int v2 = in5 + in3;
			int v3 = in7 + in3;
			int v4 = in5 + in1;
			int v5 = (v3 + v4) * 9633;

			int odd7 = in7 * 2446;
			int odd5 = in5 * 16819;
			int odd3 = in3 * 25172;
			int odd1 = in1 * 12299;
			v1 *= -7373;
			v2 *= -20995;
			v3 = v3 * -16069 + v5;
			v4 = v4 * -3196 + v5;

			odd7 += v1 + v3;
			odd5 += v2 + v4;
			odd3 += v2 + v3;
			odd1 += v1 + v4;

			// The shift of 18 removes this pass's 13 bits plus the two kept from the first pass,
			// for a net division by 8. For example, a block holding only 64 at index 0 gives 256
			// at the start of every scratch row, and then 8 in every sample.
			dest[planeOffset] = tmp10 + odd1 >> 18;
			dest[planeOffset + 7] = tmp10 - odd1 >> 18;
			dest[planeOffset + 1] = tmp11 + odd3 >> 18;
			dest[planeOffset + 6] = tmp11 - odd3 >> 18;
			dest[planeOffset + 2] = tmp12 + odd5 >> 18;
			dest[planeOffset + 5] = tmp12 - odd5 >> 18;
			dest[planeOffset + 3] = tmp13 + odd7 >> 18;
			dest[planeOffset + 4] = tmp13 - odd7 >> 18;

			source += 8;
			planeOffset += stride;
		}
	}
}
