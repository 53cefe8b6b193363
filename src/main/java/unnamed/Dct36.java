/*
 * Runs a separable fixed-point six-point transform over a six-by-six block. The first loop
 * transforms each of six columns of in, read with a row stride of 8, into the buffer. The second
 * loop transforms each buffered row of six and writes it to out from index onward, with a row
 * stride of sb.
 */
package unnamed;

public final class Dct36 extends Idct
{
	private final int[] buffer;

	public Dct36()
	{
		super(52, 6, 6);
		// Every transform call on this instance reuses this buffer, which holds the column pass
		// output as six rows of six.
		buffer = new int[36];
	}

	public final void transform(int[] in, int[] out, int index, int sb)
	{
		int src = 0;
		int[] dst = buffer;

		for (int i = 0; i < 6; ++i)
		{
			int t32 = in[i] << 13;
			int tmp0 = in[i + 32] * 5792;
			int tmp1 = t32 + tmp0;
			int tmp2 = t32 - tmp0 - tmp0 >> 11;
			t32 = in[i + 16] * 10033;
			int tmp3 = tmp1 + t32;
			tmp1 -= t32;
			int tmp4 = in[i + 8];
			int tmp5 = in[i + 24];
			int tmp6 = in[i + 40];
			t32 = (tmp4 + tmp6) * 2998;
			tmp0 = t32 + (tmp4 + tmp5 << 13);
			t32 += tmp6 - tmp5 << 13;
			// Pass one drops only 11 of its 13 fraction bits, so its results keep two extra bits,
			// as tmp2 already does; this unscaled difference is shifted left by 2 to match.
			tmp4 = tmp4 - tmp5 - tmp6 << 2;
			dst[i] = tmp3 + tmp0 >> 11;
			dst[i + 30] = tmp3 - tmp0 >> 11;
			dst[i + 6] = tmp2 + tmp4;
			dst[i + 24] = tmp2 - tmp4;
			dst[i + 12] = tmp1 + t32 >> 11;
			dst[i + 18] = tmp1 - t32 >> 11;
		}

		for (int i = 0; i < 6; ++i)
		{
			int t32 = dst[src] << 13;
			int tmp0 = dst[src + 4] * 5792;
			int tmp1 = t32 + tmp0;
			int tmp2 = t32 - tmp0 - tmp0;
			t32 = dst[src + 2] * 10033;
			int tmp3 = tmp1 + t32;
			tmp1 -= t32;
			int tmp4 = dst[src + 1];
			int tmp5 = dst[src + 3];
			int tmp6 = dst[src + 5];
			t32 = (tmp4 + tmp6) * 2998;
			tmp0 = t32 + (tmp4 << 13) + (tmp5 << 13);
			t32 += (tmp6 << 13) - (tmp5 << 13);
			tmp4 = (tmp4 << 13) - (tmp5 << 13) - (tmp6 << 13);
			out[index] = tmp3 + tmp0 >> 18;
			out[index + 5] = tmp3 - tmp0 >> 18;
			out[index + 1] = tmp2 + tmp4 >> 18;
			out[index + 4] = tmp2 - tmp4 >> 18;
			out[index + 2] = tmp1 + t32 >> 18;
			out[index + 3] = tmp1 - t32 >> 18;
			index += sb;
			src += 6;
		}
	}
}
