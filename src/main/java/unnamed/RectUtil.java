/*
 * Static helpers that grow a Rect by margins on each side or swap its extent for quarter-turn
 * orientations.
 */
package unnamed;

public final class RectUtil {

	public static void inflate(Rect r, int dx, int dy) {
		// Each side moves outward, so the width grows by 2 * dx and the height by 2 * dy; negative
		// values shrink the rect.
		r.left -= dx;
		r.top -= dy;	
		r.right += dx;
		r.bottom += dy;
	}

	public static void rotateIfNeeded(Rect r, int orientation) {
		// quarter turns swap width and height
		if (orientation == 1 || orientation == 3) {
			r.set(r.left, r.top, r.left + r.getHeight() - 1, r.top + r.getWidth() - 1);
		}
	}

}
