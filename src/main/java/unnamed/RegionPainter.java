package unnamed;

/**
 * A Layer that paints a region at a given position and anchor
 *
 */
public final class RegionPainter extends Layer {

	private boolean transparent;
	private int anchor;
	private int posX;
	private int posY;

	public RegionPainter(final int posX, final int posY, final boolean transparent, final int anchor) {
		this.posX = posX;
		this.posY = posY;
		this.transparent = transparent;
		this.anchor = anchor;
	}

	/** @see unnamed.Layer#paint(unnamed.ArgbBitmap, boolean) */
	public final void paint(final ArgbBitmap buf, final boolean opaque) {
		// When opaque is true, -1 is passed in place of this layer's opacity.
		Painter.drawGradient(buf, this.bounds, this.transparent, this.anchor, this.posX,
			this.posY, opaque ? -1 : this.opacity);
	}
}
