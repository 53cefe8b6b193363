package unnamed;

/**
 * A set of layout modes applied to a rectangle relative to a reference rectangle.
 */
public final class SizeConstraint {

	/**
	 * Constraints to apply when the rectangle is resized.
	 */
	private int[] filters;

	/**
	 * Minimum size settings.
	 */
	private Rect minSize;

	/**
	 * Maximum size settings.
	 */
	private Rect maxSize;

	/**
	 * Apply position, size, and size constraints.
	 */
	public static Rect applyModes(Rect from, Rect rect, int[] modes) {
		// Base condition.
		if (from == null || rect == null) {
			// A null reference or rect returns rect unchanged, so a null rect gives null.
			return rect;
		}
		// Apply each filter in order.
		for (int i = 0; i < modes.length; ++i) {
			// Modes apply in order, each on the result of the one before. rect itself is changed,
			// and a copy is returned.
			applyMode(from, rect, modes[i]);
		}
		// Apply changes.
		return new Rect(rect);
	}

	public static Rect applyMode(Rect from, Rect rect, int mode) {
		switch (mode) {
		// Preserve aspect ratio, fit.
		case 1:
			// From 4x3 and a rect of 200x100, 50 > 33.3, so the height becomes 200*3/4 = 150. from
			// needs a nonzero width and height, or the integer division throws.
			if ((float) rect.getWidth() / from.getWidth() > (float) rect.getHeight() / from.getHeight()) {
				rect.setHeight(rect.getWidth() * from.getHeight() / from.getWidth());
			} else {
				rect.setWidth(rect.getHeight() * from.getWidth() / from.getHeight());
			}
			break;
		// Preserve aspect ratio, fill.
		case 2:
			// From 4x3 and a rect of 200x100, the width becomes 100*4/3 = 133.
			if ((float) rect.getWidth() / from.getWidth() > (float) rect.getHeight() / from.getHeight()) {
				rect.setWidth(rect.getHeight() * from.getWidth() / from.getHeight());
			} else {
				rect.setHeight(rect.getWidth() * from.getHeight() / from.getWidth());
			}
			break;
		case 3:
			if ((double) rect.getWidth() / from.getWidth() > (double) rect.getHeight() / from.getHeight()) {
				rect.resizeToWidth(from.getWidth());
			} else {
				rect.resizeToHeight(from.getHeight());
			}
			break;
		// Only resize when smaller than the reference.
		case 4:
			if (!(rect.getWidth() >= from.getWidth() && rect.getHeight() >= from.getHeight())) {
				if ((double) rect.getWidth() / from.getWidth() > (double) rect.getHeight() / from.getHeight()) {
					rect.resizeToWidth(from.getWidth());
				} else {
					rect.resizeToHeight(from.getHeight());
				}
			}
			break;
		// Only resize when larger than the reference.
		case 5:
			if (!(rect.getWidth() <= from.getWidth() && rect.getHeight() <= from.getHeight())) {
				if ((double) rect.getWidth() / from.getWidth() > (double) rect.getHeight() / from.getHeight()) {
					rect.resizeToWidth(from.getWidth());
				} else {
					rect.resizeToHeight(from.getHeight());
				}
			}
			break;
		case 6:
			rect.resizeToWidth(from.getWidth());
			break;
		case 7:
			rect.resizeToHeight(from.getHeight());
			break;
		case 8:
			rect.setWidth(from.getWidth());
			rect.setHeight(from.getHeight());
			break;
		case 10:
			rect.intersectRect(from);
			break;
		// Make the rectangle square.
		case 11:
			if (rect.getWidth() > rect.getHeight()) {
				rect.setWidth(rect.getHeight());
			} else {
				rect.setHeight(rect.getWidth());
			}
			break;
		// Align with the reference's edges.
		case 20:
			rect.setTop(from.top);
			break;
		case 21:
			rect.setBottom(from.bottom);
			break;
		case 22:
			rect.setLeft(from.left);
			break;
		case 23:
			rect.setRight(from.right);
			break;
		case 24:
			rect.centerHorizontally(from.getCenterX());
			break;
		case 25:
			rect.centerVertically(from.getCenterY());
			break;
		// Place next to the reference.
		case 30:
			rect.setBottom(from.top);
			break;
		case 31:
			rect.setTop(from.bottom);
			break;
		case 32:
			rect.setRight(from.left);
			break;
		case 33:
			rect.setLeft(from.right);
			break;
		// Move halfway towards the reference's origin.
		case 60:
			int dx = from.left - rect.left;
			int dy = from.top - rect.top;
			if (dx != 0) {
				if (dx > 0) {
					// The step rounds away from zero. dx 10 moves 6, and dx 1 moves 1, so the
					// origin is reached.
					dx = (dx >> 1) + 1;
				} else {
					dx = (dx >> 1) - 1;
				}
			}
			if (dy != 0) {
				if (dy > 0) {
					dy = (dy >> 1) + 1;
				} else {
					dy = (dy >> 1) - 1;
				}
			}
			rect.offset(dx, dy);
			break;
		}
		return rect;
	}

	public final void setFilters(int[] filters) {
		this.filters = filters;
	}

	public final int[] getFilters() {
		return filters;
	}

	public final void setMinSize(Rect minSize) {
		if (minSize != null) {
			// A copy is stored. null keeps the previous value.
			this.minSize = new Rect(minSize);
		}
	}

	public final Rect getMinSize() {
		if (minSize == null) {
			return null;
		}
		return new Rect(minSize);
	}

	public final boolean setMaxSize(Rect maxSize) {
		if (maxSize != null) {
			this.maxSize = new Rect(maxSize);
		}
		return true;
	}

	public final Rect resolveMaxSize() {
		if (maxSize == null) {
			// Without a max size, the min size is returned.
			return minSize;
		}
		if (filters != null && minSize != null && maxSize != null) {
			// Constrain the rectangle to the given rectangle.
			for (int i = 0; i < filters.length; ++i) {
				// The filters change the stored max size itself, so each call starts from the
				// result of the last one.
				applyMode(minSize, maxSize, filters[i]);
			}
			return new Rect(maxSize);
		}
		return maxSize;
	}
}
