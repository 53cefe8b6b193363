/*
 * Layer whose FrameBorder paints over its bounds, with opacity -1 when opaque and its own opacity
 * otherwise.
 */
package unnamed;

public final class ObjectLayer extends Layer {
    public FrameBorder target;

    public ObjectLayer(FrameBorder target) {
        this.target = target;
    }

    public final void paint(ArgbBitmap canvas, boolean opaque) {
        target.paintBorder(canvas, bounds, opaque ? -1 : opacity);
    }
}
