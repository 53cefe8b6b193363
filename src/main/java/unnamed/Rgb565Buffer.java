/*
 * Stores one 16-bit RGB565 value per pixel at index x + y * width and converts to and from 32-bit
 * colour on each read or blend. Reads always return full alpha, and writes keep only the top 5, 6
 * and 5 bits of red, green and blue.
 */
package unnamed;

public final class Rgb565Buffer extends Surface {

    private short[] pixels;

    public Rgb565Buffer(int width, int height) { super(width, height, 8, true); }

    protected final void allocate(int width, int height) {
        pixels = new short[this.width * this.height];
    }

    public final int readPixel(int x, int y) {
        // Each channel is widened by repeating its top bits in the low bits, so 5-bit red 31
        // becomes 255 rather than 248.
        int value = pixels[x + y * width];
        return 0xFF000000
                | (value & 0xF800) << 8 | (value & 0xE000) << 3
                | (value & 0x07E0) << 5 | (value & 0x0600) >>> 1
                | (value & 0x001F) << 3 | (value & 0x001C) >>> 2;
    }

    public final void blendPixel(int x, int y, int argb, int opacity) {

        // A negative opacity overwrites the pixel with the source colour and ignores its alpha.
        if (opacity < 0) {
            pixels[x + y * width] = (short) (
                    ((argb & 0x00F80000) >>> 8)
                    | ((argb & 0x0000FC00) >>> 5)
                    | ((argb & 0x000000F8) >>> 3));
            return;

        } else if (opacity > 255) {
            int rgb565 = pixels[x + y * width];
            int rgb888 = 0xFF000000
                    | (rgb565 & 0xF800) << 8 | (rgb565 & 0xE000) << 3
                    | (rgb565 & 0x07E0) << 5 | (rgb565 & 0x0600) >>> 1
                    | (rgb565 & 0x001F) << 3 | (rgb565 & 0x001C) >>> 2;

            // Weight 1 to 256 from alpha 0 to 255; alpha 255 gives 256, a full replacement.
            int scalar = (argb >>> 24) + 1;
            int inverseScalar = 256 - scalar;

            // Red and blue blend together in the 0x00FF00FF lanes, which cannot overflow into each
            // other since the two weights sum to 256, and green blends alone; the >>> 8 divides by
            // 256 and drops alpha.
            int mask = 0x00FF00FF;
            rgb888 = ((((rgb888 & mask) * inverseScalar
                    + (argb & mask) * scalar) & ~mask)
                    | (((rgb888 & 0xFF00) * inverseScalar
                    + (argb & 0x0000FF00) * scalar) & 0x00FF0000)) >>> 8;

            pixels[x + y * width] = (short) (
                    ((rgb888 & 0x00F80000) >>> 8)
                    | ((rgb888 & 0x0000FC00) >>> 5)
                    | ((rgb888 & 0x000000F8) >>> 3));

        } else if (opacity > 0) {
            int rgb565 = pixels[x + y * width];
            int rgb888 = 0xFF000000
                    | (rgb565 & 0xF800) << 8 | (rgb565 & 0xE000) << 3
                    | (rgb565 & 0x07E0) << 5 | (rgb565 & 0x0600) >>> 1
                    | (rgb565 & 0x001F) << 3 | (rgb565 & 0x001C) >>> 2;

            // Example: alpha 255 at opacity 128 gives (255 * 128 >>> 8) + 1 = 128, about half.
            int scalar = ((argb >>> 24) * opacity >>> 8) + 1;
            int inverseScalar = 256 - scalar;

            int mask = 0x00FF00FF;
            rgb888 = ((((rgb888 & mask) * inverseScalar
                    + (argb & mask) * scalar) & ~mask)
                    | (((rgb888 & 0xFF00) * inverseScalar
                    + (argb & 0x0000FF00) * scalar) & 0x00FF0000)) >>> 8;

            pixels[x + y * width] = (short) (
                    ((rgb888 & 0x00F80000) >>> 8)
                    | ((rgb888 & 0x0000FC00) >>> 5)
                    | ((rgb888 & 0x000000F8) >>> 3));
        } else {
            return;
        }
    }
}
