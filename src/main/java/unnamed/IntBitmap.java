package unnamed;

/**
 * A rectangular buffer of 32-bit integer pixels.
 */
public final class IntBitmap extends Surface {
    
    protected int[] pixels;
    private boolean alphaBlend = true;
    
    public IntBitmap(int width, int height) {
        super(width, height, 1, true);
    }
    
    protected final void allocate(int newWidth, int newHeight) {
        // Drops the old array first so it is not still referenced while the new one is allocated.
        this.pixels = null;
        this.pixels = new int[width * height];
    }
    
    public final int[] getPixels() {
        return pixels;
    }
    
    /**
     * Gets the pixel data at coordinates (x, y) on
     * this canvas in the format ARGB 8-8-8-8.
     *   @param x the x coordinate
     *   @param y the y coordinate
     */
    public final int readPixel(int x, int y) {
        // Row-major indexing: with width 10, (3, 2) is index 23. There is no bounds check, so an x
        // past the row end reads the next row.
        return this.pixels[x + y * this.width];
    }
    
    /**
     * Draws a pixel of data at coordinates (x, y) on
     * this canvas in the format ARGB 8-8-8-8.
     *   @param x the x coordinate
     *   @param y the y coordinate
     *   @param data the pixel to draw, in ARGB 8-8-8-8
     *   @param alpha negative = overwrite, 0 = leave unchanged,
     * 1-255 = blend scaled by this value, above 255 = blend with the pixel's own alpha
     */
    public final void blendPixel(int x, int y, int data, int alpha) {
        if (this.alphaBlend) {
            if (alpha < 0) {
                this.pixels[x + y * this.width] = data;
            }
            else if (alpha > 255) {
                int old = this.pixels[x + y * this.width];
                // The weight is the source alpha plus one, 1 to 256. The two weights sum to 256,
                // so an opaque source replaces the pixel outright.
                alpha = (data >>> 24) + 1;
                int oldAlpha = 256 - alpha;
                // Red and blue share one int and green is done alone. Each product sum stays under
                // 65536, so no lane carries into the next. The result is always opaque.
                this.pixels[x + y * this.width] = 0xFF000000
                        | (((((old & 0x00FF00FF) * oldAlpha) + ((data & 0x00FF00FF) * alpha))
                        & 0xFF00FF00)
                        | ((((old & 0x0000FF00) * oldAlpha) + ((data & 0x0000FF00) * alpha))
                        & 0x00FF0000)) >>> 8;
            } else if (alpha > 0) {
                int old = this.pixels[x + y * this.width];
                // Source 255 with alpha 128 gives 127 + 1 = 128, a half blend. Even 255 with 255
                // gives only 255, leaving 1/256 of the old pixel.
                alpha = (((data >>> 24) * alpha) >>> 8) + 1;
                int oldAlpha = 256 - alpha;
                this.pixels[x + y * this.width] = 0xFF000000
                        | (((((old & 0x00FF00FF) * oldAlpha) + ((data & 0x00FF00FF) * alpha))
                        & 0xFF00FF00)
                        | ((((old & 0x0000FF00) * oldAlpha) + ((data & 0x0000FF00) * alpha))
                        & 0x00FF0000)) >>> 8;
            } // alpha == 0 leaves the pixel unchanged
        } else {
            int old = this.pixels[x + y * this.width];
            int oldAlpha = old >>> 24;
            int oldR = (old >>> 16) & 0xFF;
            int oldG = (old >>> 8) & 0xFF;
            int oldB = old & 0xFF;
            // In this branch alpha is only a multiplier on the source alpha; negative and
            // above-255 values get no special meaning.
            int topAlpha = ((data >>> 24) * alpha) >>> 8;
            int topR = (data >>> 16) & 0xFF;
            int topG = (data >>> 8) & 0xFF;
            int topB = data & 0xFF;
            // Source-over with straight colors: an old alpha of 255 under a top alpha of 128 keeps
            // 127, so dstAlpha is 255.
            int keptAlpha = (oldAlpha * (255 - topAlpha)) / 255;
            final int dstAlpha = topAlpha + keptAlpha;
            // Both layers are fully transparent here, and returning early avoids dividing by zero
            // below.
            if (dstAlpha == 0) {
                this.pixels[x + y * this.width] = 0;  // transparent
                return;
            }
            int dstR = ((topR * topAlpha) + (oldR * keptAlpha)) / dstAlpha;
            int dstG = ((topG * topAlpha) + (oldG * keptAlpha)) / dstAlpha;
            int dstB = ((topB * topAlpha) + (oldB * keptAlpha)) / dstAlpha;
            this.pixels[x + y * this.width] = (dstAlpha << 24) | (dstR << 16) | (dstG << 8) | dstB;
        }
    }
    
    /**
     * Copies a region of another bitmap into this one.
     *
     * @param src   source image
     * @param rSrc  clipping region
     * @param rDest destination region
     * @param alpha negative = plain copy, 0 = nothing drawn,
     *              1-255 = blend scaled by this value, above 255 = blend with the source alpha
     */
    protected final void drawBitmap(final IntBitmap src, final Rect rSrc, final Rect rDest,
                                  final int alpha) {
        int sourceIndex = rSrc.left + (rSrc.top * src.width);
        // Rects are inclusive. With source width 100, left 10 and right 29, each row copies 20
        // pixels and skips 80.
        final int wastedSource = src.width - (rSrc.right - rSrc.left + 1);
        int destIndex = rDest.left + (rDest.top * this.width);
        final int wastedDest = this.width - (rDest.right - rDest.left + 1);
        int remaining, oldWeight, color, old, weight, columns, rows;
        int[] source = src.pixels;
        // Both loops use rDest's size, so the source region must be at least that large.
        columns = rDest.right - rDest.left + 1;
        rows = rDest.bottom - rDest.top + 1;
        if (alpha < 0) {
            while (rows-- > 0) {
                remaining = columns;
                while (remaining-- > 0) {
                    this.pixels[destIndex++] = source[sourceIndex++];
                }
                destIndex += wastedDest;
                sourceIndex += wastedSource;
            }
        } else if (alpha > 255) {
            while (rows-- > 0) {
                remaining = columns;
                while (remaining-- > 0) {
                    color = source[sourceIndex++];
                    old = this.pixels[destIndex];
                    // This is the raw source alpha, 0 to 255, unlike blendPixel, so an opaque
                    // source still keeps 1/256 of the destination.
                    weight = color >>> 24;
                    oldWeight = 256 - weight;
                    this.pixels[destIndex++] = 0xFF000000
                            | (((((old & 0x00FF00FF) * oldWeight) + ((color & 0x00FF00FF) * weight))
                            & 0xFF00FF00)
                            | ((((old & 0x0000FF00) * oldWeight) + ((color & 0x0000FF00) * weight))
                            & 0x00FF0000)) >>> 8;
                }
                destIndex += wastedDest;
                sourceIndex += wastedSource;
            }
        } else if (alpha > 0) {
            while (rows-- > 0) {
                remaining = columns;
                while (remaining-- > 0) {
                    color = source[sourceIndex++];
                    old = this.pixels[destIndex];
                    weight = (((color >>> 24) * alpha) >>> 8) + 1;
                    oldWeight = 256 - weight;
                    this.pixels[destIndex++] = 0xFF000000
                            | (((((old & 0x00FF00FF) * oldWeight) + ((color & 0x00FF00FF) * weight))
                            & 0xFF00FF00)
                            | ((((old & 0x0000FF00) * oldWeight) + ((color & 0x0000FF00) * weight))
                            & 0x00FF0000)) >>> 8;
                }
                destIndex += wastedDest;
                sourceIndex += wastedSource;
            }
        }
    }
}
