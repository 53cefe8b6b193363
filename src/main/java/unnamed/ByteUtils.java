/*
 * Reads unsigned values from byte arrays and fills int ranges.
 */
package unnamed;

public final class ByteUtils {

    /**
     * Big-endian: bytes 0x12, 0x34 give 0x1234.
     */
    public static int readShort(byte[] b, int offset) {
        return (((int) b[offset++] & 0xFF) << 8)
                | ((int) b[offset] & 0xFF);
    }

    public static int readHighNibble(byte[] b, int offset) {
        return ((int) b[offset] & 0xFF) >> 4;
    }

    /**
     * Both ends inclusive: 2 to 4 fills three slots.
     */
    public static void fillRange(int value, int from, int to, int[] dst) {
        while (from <= to) {
            dst[from++] = value;
        }
    }
}
