package unnamed;

public final class PixelUtils {
	
	public static final void copyRotated(IntBitmap from, IntBitmap to, int atx, int aty) {
		final int[] fromPixels = from.pixels;
		final int[] toPixels = to.pixels;
	
		final int width = from.width;
		final int height = from.height;
	
		// Each source row becomes one column, filled from the right, so the bitmap is turned 90
		// degrees clockwise as in rotate.
	
		for (int k = 0, column = atx + height - 1; column >= atx; --column)
			for (int row = aty; row < aty + width; ++row)
				toPixels[column + row * to.getWidth()] = fromPixels[k++];
	}

	public static final IntBitmap rotate(IntBitmap bitmap) {
		// Width and height swap, so a 2x3 bitmap becomes 3x2.
		IntBitmap result = new IntBitmap(bitmap.getHeight(), bitmap.getWidth());
		int[] fromPixels = bitmap.pixels;
		int[] toPixels = result.pixels;

		int width = bitmap.width;
		int height = bitmap.height;

		// Each source column, read from bottom to top, becomes one result row. This turns the
		// image 90 degrees clockwise.
		for (int k = 0, x = 0; x < width; ++x)
			for (int y = height - 1; y >= 0; --y)
				toPixels[k++] = fromPixels[x + y * width];

		return result;
	}

	public static final void clearAlpha(IntBitmap bitmap, int color) {
		int[] pixels = bitmap.pixels;
		// Clear the alpha channel of every pixel.
		for (int p = 0; p < pixels.length; ++p) {
			// 0x80123456 becomes 0x00123456.
			pixels[p] = 0xFFFFFF & pixels[p];
		}
	}
}
