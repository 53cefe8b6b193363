package unnamed;

public final class PixelsDrawer extends Filter {
    
    private Surface layer;
    
    public PixelsDrawer(final Surface surface) {
        this.layer = surface;
    }
    
    public final void apply(final IntBitmap image, final boolean forcedDraw) {
        // Draws the layer into image at the bounds' top-left; forcedDraw passes -1 instead of the
        // opacity.
        image.drawLayer(this.layer, this.bounds.left, this.bounds.top, forcedDraw ? -1
                : this.opacity
        );
    }
    
}
