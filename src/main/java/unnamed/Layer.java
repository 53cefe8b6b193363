/*
 * Base for layers that paint onto an ArgbBitmap within bounds, with an opacity starting at 256 and
 * an optional clip.
 */
package unnamed;

public abstract class Layer {
    public Rect bounds = new Rect();
    public int opacity = 256;
    public Rect clip;

    public abstract void paint(ArgbBitmap canvas, boolean opaque);

    public final Rect getBounds() {
        return new Rect(bounds);
    }

    public boolean setBounds(Rect bounds) {
        this.bounds.set(bounds);
        return true;
    }
}
