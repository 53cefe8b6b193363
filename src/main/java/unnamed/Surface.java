/*
 * Base for drawable surfaces that keeps a size, a drawing offset and a clip rectangle in inclusive
 * pixel coordinates; subclasses store the pixels and supply readPixel and blendPixel. drawRegion
 * clips a layer's region against the layer and the clip. It then copies the region one pixel at a
 * time, reading the layer and blending into this surface.
 */
package unnamed;

public abstract class Surface {
    private Rect bounds = new Rect();

    private int offsetX;
    private int offsetY;

    protected int width;
    protected int height;

    /**
     * Type tag that drawRegion switches on: 1, 2, 4, 8, 16 or 32.
     */
    public final int kind;

    private Rect sourceRect = new Rect();
    private Rect destRect = new Rect();

    protected Surface(int width, int height, int kind, boolean allocateBuffer) {
        this.width = width;
        this.height = height;
        this.kind = kind;

        reset();

        // allocate runs here, before the subclass's constructor body and field initializers, so it
        // must not rely on them.
        if (allocateBuffer) {
            allocate(this.width, this.height);
        }
    }

    protected abstract void allocate(int width, int height);

    public abstract int readPixel(int x, int y);

    public abstract void blendPixel(int x, int y, int src, int alpha);

    public final void resize(int width, int height) {
        this.width = width;
        this.height = height;

        reset();

        allocate(this.width, this.height);
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getOffsetX() {
        return offsetX;
    }

    public final int getOffsetY() {
        return offsetY;
    }

    public final void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public final Rect getBounds() {
        return bounds;
    }

    public final void applyBounds(Rect bounds) {
        this.bounds.copyFrom(bounds);
        this.bounds.clipTo(width, height);
    }

    public final void setClip(Rect clip) {
        // Only narrows the clip; reset restores the full size.
        bounds.intersectRect(clip);
    }

    public final void reset() {
        offsetX = offsetY = 0;
        bounds.setSize(width, height);
    }

    /**
     * Applies the offset, then returns 0 for any point outside the inclusive clip.
     */
    public final int getPixel(int x, int y) {
        x += offsetX;
        y += offsetY;
        if (x < bounds.left || x > bounds.right || y < bounds.top || y > bounds.bottom) {
            return 0;
        }

        return readPixel(x, y);
    }

    public final void drawLayer(Surface layer, int x, int y, int alpha) {
        // Right and bottom are last indexes, matching the inclusive rectangles used throughout.
        sourceRect.set(0, 0, layer.width - 1, layer.height - 1);
        drawRegion(layer, sourceRect, x, y, alpha);
    }

    public final void drawRegion(Surface layer, Rect region, int x, int y, int alpha) {
        // x and y become the shift from layer to target coordinates. With no offset, region.left
        // 10 and x 50, x becomes 40, so layer column 10 lands on column 50.
        x += offsetX - region.left;
        y += offsetY - region.top;

        // clip the target area to the layer size and to our own bounds
        destRect.copyFrom(region);
        destRect.clipTo(layer.width, layer.height);
        destRect.offset(x, y);
        destRect.intersectRect(bounds);

        // The source is the clipped target moved back, so both rectangles keep the same size.
        sourceRect.copyFrom(destRect);
        sourceRect.offset(-x, -y);

        // Kinds not listed draw nothing. Kind 1 goes through drawBitmap, which subclasses can
        // override.
        switch (layer.kind) {
            case 2:
                copyPixels((BitImage) layer, sourceRect, destRect, alpha);
                break;

            case 4:
                copyPixels((PgmImage) layer, sourceRect, destRect, alpha);
                break;

            case 8:
                copyPixels((Rgb565Buffer) layer, sourceRect, destRect, alpha);
                break;

            case 1:
                drawBitmap((IntBitmap) layer, sourceRect, destRect, alpha);
                break;

            case 16:
                copyPixels((YCbCrImage) layer, sourceRect, destRect, alpha);
                break;
            case 32:
                copyPixels((Rgb565Surface) layer, sourceRect, destRect, alpha);
                break;
        }
    }

    protected void drawBitmap(IntBitmap bitmap, Rect source, Rect dest, int alpha) {
        copyPixels(bitmap, source, dest, alpha);
    }

    /**
     * Walks the rectangle from its bottom-right corner. When clipping leaves right below left, the
     * count is at most 0 and nothing is drawn.
     */
    private void copyPixels(Surface layer, Rect source, Rect dest, int alpha) {
        for (int y = source.bottom - source.top + 1; y-- > 0;) {
            for (int x = source.right - source.left + 1; x-- > 0;) {
                int pixel = layer.readPixel(source.left + x, source.top + y);
                blendPixel(dest.left + x, dest.top + y, pixel, alpha);
            }
        }
    }
}
