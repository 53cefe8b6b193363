/*
 * Base for steps that draw onto a surface within bounds, with an opacity that starts at 256.
 */
package unnamed;

public abstract class Filter {

    protected Rect bounds;
    protected int opacity = 256;
    public Rect region;

    protected Filter() {
        this.bounds = new Rect();
    }

    public abstract void apply(IntBitmap surface, boolean forceWriteOpaque);

    public final Rect copyBounds() {
        return new Rect(this.bounds);
    }

    /**
     * Copies the rectangle rather than keeping it, and always accepts.
     */
    public boolean clip(Rect rect) {
        this.bounds.copyFrom(rect);
        return true;
    }
}
