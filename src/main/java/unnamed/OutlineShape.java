/*
 * A Filter that fills its bounds with a gradient between two colours, vertical or not, with the
 * given easing.
 */
package unnamed;

public final class OutlineShape extends Filter {
    private boolean vertical;
    private int easing;
    private int colorStart;
    private int colorEnd;

    public OutlineShape(int colorStart, int colorEnd, boolean vertical, int easing) {
        this.colorStart = colorStart;
        this.colorEnd = colorEnd;
        this.vertical = vertical;
        this.easing = easing;
    }

    /**
     * When forceWriteOpaque is true, -1 is passed instead of this filter's opacity.
     */
    public final void apply(IntBitmap bitmap, boolean forceWriteOpaque) {
        // bounds and opacity come from Filter; the other arguments are passed through unchanged.
        CanvasPainter.fillGradient(bitmap, this.bounds, this.vertical, this.easing, this.colorStart, this.colorEnd, forceWriteOpaque ? -1 : this.opacity);
    }
}
