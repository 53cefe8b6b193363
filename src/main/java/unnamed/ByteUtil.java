/*
 * Static helpers that read a big-endian unsigned 16-bit value or a byte's high nibble, and fill an
 * inclusive int-array range.
 */
package unnamed;

public final class ByteUtil
{
	public static int readShort(byte[] src, int offset)
	{
		int b = (src[offset++] & 0xff) << 8;
		return b | src[offset] & 0xff;
	}

	public static int readHighNibble(byte[] src, int offset)
	{
		return (src[offset] & 0xff) >> 4;
	}

	public static void fill(int value, int a, int b, int[] target)
	{
		while (a <= b)
			target[a++] = value;
	}
}
