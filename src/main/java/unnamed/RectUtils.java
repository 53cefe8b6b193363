package unnamed;

public final class RectUtils
{
	public static void inflateRect(Rect rect, int dx, int dy) {
		rect.left -= dx;
		rect.top -= dy;
		rect.right += dx;
		rect.bottom += dy;
	}
	
	/**
	 * Orientations 1 and 3 swap width and height and keep the top-left corner.
	 */
	public static void rotateIfNeeded(Rect rect, int orientation) {
		if (orientation == 1 || orientation == 3) {
			rect.set(rect.left, rect.top, (rect.left + rect.getHeight()) - 1, (rect.top + rect.getWidth()) - 1);
		}
	}
}
