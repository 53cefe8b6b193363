package unnamed;

public final class PixelsDrawer extends Filter {
    
    private Surface target;
    
    public PixelsDrawer(final Surface surface) {
        this.target = surface;
    }
    
    public final void apply(final IntBitmap image, final boolean forcedDraw) {
        // Draws the target into image at the bounds' top-left; forcedDraw passes -1 instead of the
        // opacity.
        image.drawLayer(this.target, this.bounds.left, this.bounds.top, forcedDraw ? -1
                : this.opacity
        );
    }
    
}
