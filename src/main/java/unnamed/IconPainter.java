package unnamed;

public final class IconPainter extends Filter {
	private int margin;
	
	public IconPainter(int margin) {
		this.margin = margin;
	}
	
	/**
	 * A true state draws with -1 in place of the filter's opacity.
	 */
	public final void apply(IntBitmap iv, boolean state) {
		CanvasPainter.fillRect(iv, bounds, margin, (state ? -1 : opacity));
	}				
}
