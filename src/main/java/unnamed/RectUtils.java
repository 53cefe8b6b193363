package unnamed;

public final class RectUtils
{
	public static void inflateRect(Rect rect, int i, int j) {
		rect.left -= i;
		rect.top -= j;
		rect.right += i;
		rect.bottom += j;
	}
	
	/**
	 * Modes 1 and 3 swap width and height and keep the top-left corner.
	 */
	public static void fitToBounds(Rect rect, int i) {
		if (i == 1 || i == 3) {
			rect.set(rect.left, rect.top, (rect.left + rect.getHeight()) - 1, (rect.top + rect.getWidth()) - 1);
		}
	}
}
