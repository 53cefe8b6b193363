/*
 * Layer that draws a Raster at its bounds' top-left, with opacity -1 when opaque and its own
 * opacity otherwise.
 */
package unnamed;

public final class SurfaceLayer extends Layer {
    public Raster surface;

    public SurfaceLayer(Raster surface) {
        this.surface = surface;
    }

    public final void paint(ArgbBitmap canvas, boolean opaque) {
        canvas.drawRaster(this.surface, bounds.left, bounds.top, opaque ? -1 : opacity);
    }
}
