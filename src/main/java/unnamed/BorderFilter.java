/*
 * Draws an ImageBorders frame into the filter's bounds, using opacity -1 when forceWriteOpaque is
 * set and the filter's opacity otherwise.
 */
package unnamed;

public final class BorderFilter extends Filter {

    private ImageBorders border;

    public BorderFilter(ImageBorders border) {
        this.border = border;
    }

    public final void apply(IntBitmap image, boolean forceWriteOpaque) {
        this.border.drawInto(image, this.bounds,
                forceWriteOpaque ? -1 : this.opacity);
    }
}
