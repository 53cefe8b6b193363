/*
 * Stores pixels row-major with stride pixelWidth, as 5, 6 and 5 bits of red, green and blue kept
 * apart within each int with gaps between the channels. Colors are packed from ARGB on write and
 * expanded to opaque ARGB on read. blendPixel mixes in this packed form, weighting source and
 * destination by one 0..32 factor.
 */
package unnamed;

public final class PixelBuffer extends Raster {
	
	public int[] pixels;
	
	final public void blendPixel(int x, int y, int argb, int alpha) {
		// A negative alpha means a plain opaque write with no blending.
		if (alpha < 0) {
			setPixel(x, y, argb);
		}
		else {
			int alphaFactor;
			int color;

			// The color's own alpha times the given alpha, shifted right by 11, gives the mix
			// weight: an opaque color with alpha 256 gives 255*256 >>> 11 = 31.
			alphaFactor = (argb & 0xFF000000) >>> 24;
			alphaFactor = alpha * alphaFactor;
			alphaFactor >>>= 11;

			color = toPacked(argb);
			color = mix(color, pixels[x + y * pixelWidth], alphaFactor);
			pixels[x + y * pixelWidth] = color;
		}
	}

	final public int getPixel(int x, int y) {
		return expand(pixels[x + y * pixelWidth]);
	}
	
	final public void setPixel(int x, int y, int color) {
		pixels[x + y * pixelWidth] = toPacked(color);
	}

	/**
	 * Replaces the array with w*h pixels, dropping the old contents.
	 */
	final public void allocate(int w, int h) {
		pixels = new int[w * h];
	}

	final public Object getPixels() {
		return pixels;
	}

	private static int mix(int src, int dst, int alpha) {
		dst = src * alpha + dst * (32 - alpha);
		return compress(dst);
	}
	
	private static int compress(int color) {
		return (color & 0xF81F83E0) >>> 5;
	}
	
	/**
	 * Each channel's top bits are copied into its low bits, so a full-intensity channel expands to
	 * 255.
	 */
	private static int expand(int color) {
		return 0xFF000000
			| (color & 0x7C00000) >>> 3
			| (color & 0x7000000) >>> 8
			| (color & 0x0000FC00)
			| (color & 0x000C000) >>> 6
			| (color & 0x000001F) << 3
			| (color & 0x000001C) >>> 2;
	}
	
	private static int toPacked(int color) {
		return ((color & 0x00F80000) << 3)
			| ((color & 0x0000FC00))
			| ((color & 0x000000F8) >>> 3);
	}
}
