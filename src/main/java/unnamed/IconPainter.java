package unnamed;

public final class IconPainter extends Filter {
	private int color;
	
	public IconPainter(int color) {
		this.color = color;
	}
	
	/**
	 * Forced opaque draws with -1 in place of the filter's opacity.
	 */
	public final void apply(IntBitmap image, boolean forceWriteOpaque) {
		CanvasPainter.fillRect(image, bounds, color, (forceWriteOpaque ? -1 : opacity));
	}				
}
