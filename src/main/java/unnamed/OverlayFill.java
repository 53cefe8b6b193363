/*
 * A layer that fills its bounds with one colour, passing -1 instead of its opacity while active.
 */
package unnamed;

public final class OverlayFill extends Layer {
	public int color;

	public OverlayFill(int color) {
		this.color = color;
	}

	public final void paint(ArgbBitmap canvas, boolean isActive) {
		Painter.fillRect(canvas, bounds, color, isActive ? -1 : opacity);
	}
}
