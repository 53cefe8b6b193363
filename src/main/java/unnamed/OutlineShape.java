package unnamed;

/**
 * Filter that fills its bounds through CanvasPainter.fillGradient.
 */
public final class OutlineShape extends Filter {
    private boolean opaque;
    private int strokeWidth;
    private int originX;
    private int originY;

    public OutlineShape(int originX, int originY, boolean outOpac, int outWidth) {
        this.originX = originX;
        this.originY = originY;
        this.opaque = outOpac;
        this.strokeWidth = outWidth;
    }

    /**
     * When forceMaskAddress is true, -1 is passed instead of this filter's opacity.
     */
    public final void apply(IntBitmap bitmap, boolean forceMaskAddress) {
        CanvasPainter.fillGradient(bitmap, this.bounds, this.opaque, this.strokeWidth, this.originX, this.originY, forceMaskAddress ? -1 : this.opacity);
    }
}
