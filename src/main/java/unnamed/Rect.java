/*
 * Integer rectangle with inclusive edges, so width is right - left + 1 and the empty rect (0, 0,
 * -1, -1) has size 0. Most mutators either move the rect keeping its size or resize it keeping
 * left and top. A static pool hands out reusable instances through obtain and takes them back
 * through release; rects made with a public constructor carry poolIndex -1 and are never pooled.
 */
package unnamed;

public final class Rect {
    /**
     * Extra slots added each time the pool grows.
     */
    private static int poolGrowth = 10;
    /**
     * Entries below poolSize are in use, the rest are free.
     */
    private static Rect[] pool = {new Rect(0)};
    /**
     * Count of rects currently handed out.
     */
    private static int poolSize;
    public int left;
    public int top;
    public int right;
    public int bottom;
    /**
     * Slot in pool, or -1 for a rect made outside it.
     */
    private int poolIndex;

    /**
     * Used only to fill pool slots.
     */
    private Rect(int poolIndex) {
        this.clear();
        this.poolIndex = poolIndex;
    }

    public Rect() {
        this(0, 0, -1, -1);
    }

    public Rect(Rect source) {
        this.left = source.left;
        this.top = source.top;
        this.right = source.right;
        this.bottom = source.bottom;
        this.poolIndex = -1;
    }

    public Rect(int width, int height) {
        this.left = 0;
        this.top = 0;
        this.right = width - 1;
        this.bottom = height - 1;
        this.poolIndex = -1;
    }

    public Rect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.poolIndex = -1;
    }

    /**
     * Empty state: right and bottom -1 give width and height 0.
     */
    public final void clear() {
        this.top = 0;
        this.left = 0;
        this.bottom = -1;
        this.right = -1;
    }

    public final void set(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public final void copyFrom(Rect source) {
        this.left = source.left;
        this.top = source.top;
        this.right = source.right;
        this.bottom = source.bottom;
    }

    /**
     * Moves to the origin as well as resizing: setSize(3, 2) gives (0, 0)-(2, 1).
     */
    public final void setSize(int width, int height) {
        this.left = 0;
        this.top = 0;
        this.right = width - 1;
        this.bottom = height - 1;
    }

    public final void setSizeFrom(Rect source) {
        this.left = 0;
        this.top = 0;
        this.right = source.right - source.left;
        this.bottom = source.bottom - source.top;
    }

    public final void offset(int dx, int dy) {
        this.left += dx;
        this.top += dy;
        this.right += dx;
        this.bottom += dy;
    }

    /**
     * Keeps the size: moveTo(5, 5) on (0, 0)-(9, 9) gives (5, 5)-(14, 14).
     */
    public final void moveTo(int x, int y) {
        this.right = x + this.right - this.left;
        this.bottom = y + this.bottom - this.top;
        this.left = x;
        this.top = y;
    }

    /**
     * The four edge setters move the rect so that edge lands on the given value, keeping width and
     * height; setRight(100) on a 10-wide rect gives left 91.
     */
    public final void setLeft(int left) {
        this.right += left - this.left;
        this.left = left;
    }

    public final void setTop(int top) {
        this.bottom += top - this.top;
        this.top = top;
    }

    public final void setRight(int right) {
        this.left += right - this.right;
        this.right = right;
    }

    public final void setBottom(int bottom) {
        this.top += bottom - this.bottom;
        this.bottom = bottom;
    }

    /**
     * Half of right - left, rounded down, is subtracted: (10, 19) centred on 50 becomes (46, 55),
     * whose getCenterX is 50.
     */
    public final void centerHorizontally(int center) {
        int newLeft = center - (this.right - this.left >> 1);
        this.right = newLeft + this.right - this.left;
        this.left = newLeft;
    }

    public final void centerVertically(int center) {
        int newTop = center - (this.bottom - this.top >> 1);
        this.bottom = newTop + this.bottom - this.top;
        this.top = newTop;
    }

    /**
     * Scales the height by the same ratio, rounded to nearest: 100 x 50 to width 30 gives height
     * 15. Left and top stay.
     */
    public final void resizeToWidth(int targetWidth) {
        int newHeight = (int) ((float) this.getHeight() * targetWidth / this.getWidth() + 0.5);
        this.setSizeWH(targetWidth, newHeight);
    }

    public final void resizeToHeight(int targetHeight) {
        int newWidth = (int) ((float) this.getWidth() * targetHeight / this.getHeight() + 0.5);
        this.setSizeWH(newWidth, targetHeight);
    }

    private void setSizeWH(int width, int height) {
        this.right = this.left + width - 1;
        this.bottom = this.top + height - 1;
    }

    /**
     * Width and height setters keep left and top.
     */
    public final void setWidth(int width) {
        this.right = this.left + width - 1;
    }

    public final void setHeight(int height) {
        this.bottom = this.top + height - 1;
    }

    /**
     * Both intersections may leave left > right or top > bottom when there is no overlap; isValid
     * then reports false.
     */
    public final void intersectRect(Rect other) {
        if (other.left > this.left) {
            this.left = other.left;
        }

        if (other.top > this.top) {
            this.top = other.top;
        }

        if (other.right < this.right) {
            this.right = other.right;
        }

        if (other.bottom < this.bottom) {
            this.bottom = other.bottom;
        }

    }

    public final void intersectBounds(int left, int top, int right, int bottom) {
        if (left > this.left) {
            this.left = left;
        }

        if (top > this.top) {
            this.top = top;
        }

        if (right < this.right) {
            this.right = right;
        }

        if (bottom < this.bottom) {
            this.bottom = bottom;
        }

    }

    /**
     * maxX and maxY are exclusive sizes: clipTo(240, 320) caps right at 239 and bottom at 319, and
     * negative left or top becomes 0.
     */
    public final void clipTo(int maxX, int maxY) {
        --maxX;
        --maxY;
        if (this.left < 0) {
            this.left = 0;
        }

        if (this.top < 0) {
            this.top = 0;
        }

        if (maxX < this.right) {
            this.right = maxX;
        }

        if (maxY < this.bottom) {
            this.bottom = maxY;
        }

    }

    /**
     * Grows to the bounding box of both rects.
     */
    public final void unionWith(Rect other) {
        if (other.left < this.left) {
            this.left = other.left;
        }

        if (other.top < this.top) {
            this.top = other.top;
        }

        if (other.right > this.right) {
            this.right = other.right;
        }

        if (other.bottom > this.bottom) {
            this.bottom = other.bottom;
        }

    }

    public final int getWidth() {
        return this.right - this.left + 1;
    }

    public final int getHeight() {
        return this.bottom - this.top + 1;
    }

    /**
     * Centres round down: left 0, right 9 gives 4.
     */
    public final int getCenterX() {
        return this.left + this.right >> 1;
    }

    public final int getCenterY() {
        return this.top + this.bottom >> 1;
    }

    public final boolean isValid() {
        if (this.left <= this.right && this.top <= this.bottom) {
            return true;
        }

        return false;
    }

    /**
     * Any two invalid rects count as the same, whatever their coordinates.
     */
    public final boolean isSameAs(Rect other) {
        if (!this.isValid() && !other.isValid()) {
            return true;
        }

        if (other.left == this.left && other.top == this.top && other.right == this.right && other.bottom == this.bottom) {
            return true;
        }

        return false;
    }

    /**
     * Compares spans only, not position.
     */
    public final boolean hasSameSize(Rect other) {
        return other.right - other.left == this.right - this.left && other.bottom - other.top == this.bottom - this.top;
    }

    /**
     * Edges are inclusive, so right and bottom themselves count as inside.
     */
    public final boolean contains(int px, int py) {
        if (px >= this.left && px <= this.right && py >= this.top && py <= this.bottom) {
            return true;
        }

        return false;
    }

    public final boolean containsRect(Rect other) {
        if (other.left >= this.left && other.right <= this.right && other.top >= this.top && other.bottom <= this.bottom) {
            return true;
        }

        return false;
    }

    public final boolean overlaps(Rect other) {
        if (other.left <= this.right && other.right >= this.left && other.top <= this.bottom && other.bottom >= this.top) {
            return true;
        }

        return false;
    }

    /**
     * obtainCopy and obtainCopyOf take a pooled rect, to be given back with release; duplicate and
     * toSize allocate unpooled ones.
     */
    public final Rect obtainCopy() {
        return obtain(this.left, this.top, this.right, this.bottom);
    }

    public final Rect toSize() {
        return new Rect(this.getWidth(), this.getHeight());
    }

    /**
     * Swaps this rect with the last in-use entry so in-use rects stay in slots 0 to poolSize - 1,
     * then clears it. Example: with poolSize 3, releasing slot 0 moves slot 2 into slot 0 and this
     * rect into slot 2, and poolSize becomes 2.
     */
    public final void release() {
        if (this.poolIndex < 0) {
            return;
        }

        if (this.poolIndex < poolSize - 1) {
            pool[this.poolIndex] = pool[poolSize - 1];
            pool[this.poolIndex].poolIndex = this.poolIndex;
            pool[poolSize - 1] = this;
            this.poolIndex = poolSize - 1;
        }

        this.clear();
        --poolSize;
    }

    public static final Rect obtainEmpty() {
        return obtain(0, 0, -1, -1);
    }

    public static final Rect obtainCopyOf(Rect source) {
        return obtain(source.left, source.top, source.right, source.bottom);
    }

    public static final Rect obtain(int left, int top, int right, int bottom) {
        Rect rect;
        // When full, a new array of poolSize + 11 slots is made; in-use rects are copied and the
        // rest freshly filled.
        if (pool.length < poolSize + 1) {
            Rect[] grown = new Rect[poolSize + poolGrowth + 1];

            int i;
            for (i = 0; i < poolSize; ++i) {
                grown[i] = pool[i];
            }

            for (i = poolSize; i < grown.length; ++i) {
                grown[i] = new Rect(i);
            }

            pool = grown;
        }

        (rect = pool[poolSize]).left = left;
        rect.top = top;
        rect.right = right;
        rect.bottom = bottom;
        rect.poolIndex = poolSize;
        ++poolSize;
        return rect;
    }

    public final Rect duplicate() {
        return new Rect(this);
    }

    /**
     * offsetBy, moveOriginTo and resizeTo match offset, moveTo and setSizeWH but return this for
     * chaining.
     */
    public final Rect offsetBy(int dx, int dy) {
        this.right += dx;
        this.bottom += dy;
        this.left += dx;
        this.top += dy;
        return this;
    }

    public final Rect moveOriginTo(int x, int y) {
        this.right = x + this.right - this.left;
        this.bottom = y + this.bottom - this.top;
        this.left = x;
        this.top = y;
        return this;
    }

    public final Rect resizeTo(int width, int height) {
        this.right = this.left + width - 1;
        this.bottom = this.top + height - 1;
        return this;
    }

    public final String toString() {
        return "[" + this.left + ", " + this.top + ", " + this.right + ", " + this.bottom + "], size: " + this.getWidth() + "x" + this.getHeight();
    }
}
