/*
 * Stores each pixel as an int holding 5-6-5 red, green and blue fields with spare bits between
 * them. It converts from ARGB on write and back to opaque ARGB on read.
 */
package unnamed;

public final class Rgb565Surface extends Surface {
  public Rgb565Surface(final int width, final int height) { super(width, height, 32, true); }

  public final void blendPixel(final int x, final int y, final int color, final int opacity) {
    if (opacity < 0) {
      // A negative opacity writes the colour without blending.
      pixels[x + y * width] = toRgb565(color);
    } else {
      // Channels are spread with gaps so one multiply blends all three at 5-bit alpha.
      final int alpha = opacity * (color >>> 24) >>> 11;
      // Opacity 256 with source alpha 255 gives alpha 31, so the old pixel keeps a weight of 1/32.
      pixels[x + y * width] = ((toRgb565(color) * alpha + pixels[x + y * width] * (32 - alpha)) & 0xf81f83e0) >>> 5;
    }
  }

  public final int readPixel(final int x, final int y) {
    final int rgb565 = pixels[x + y * width];
    // Each field is widened back to 8 bits by copying its top bits into its low bits, so full red
    // reads back as 0xff.
    return 0xff000000
      | ((rgb565 & 0x07c00000) >>> 3)
      | ((rgb565 & 0x07000000) >>> 8)
      | (rgb565 & 0xfc00)
      | ((rgb565 & 0x0000c000) >>> 6)
      | ((rgb565 & 0x0000001f) << 3)
      | ((rgb565 & 0x0000001c) >>> 2);
  }

  private int[] pixels;

  protected final void allocate(final int width, final int height) {
    pixels = new int[width * height];
  }

  private static int toRgb565(final int argb) {
    return ((argb & 0x00f80000) << 3)
      | (argb & 0x0000fc00)
      | ((argb & 0x000000f8) >>> 3);
  }
}
