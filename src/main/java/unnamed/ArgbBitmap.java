/*
 * Stores an image as one packed ARGB int per pixel in row-major order, with pixel (x, y) at x + y
 * * pixelWidth, and composites colours and other bitmaps into it. blendPixel, the blend paths of
 * blendPixelAt and blitRegion share one packed-channel formula: its two weights add up to 256 and
 * its result is forced opaque. blendPixelAt also has a straight-alpha path, chosen when alphaBlend
 * is false, that computes a real output alpha.
 */
package unnamed;

public final class ArgbBitmap extends Raster {
    public int[] pixels;
    /**
     * True sends blendPixelAt through the opaque packed blend; false, with non-negative opacity,
     * sends it through the straight-alpha path.
     */
    public boolean alphaBlend = true;

    public ArgbBitmap(int width, int height) {
        super(width, height, 1, true);
    }

    /**
     * Clearing the old reference first means both arrays are not held during the allocation; the
     * size comes from the inherited pixelWidth and pixelHeight fields.
     */
    public final void allocate(int width, int height) {
        this.pixels = null;
        this.pixels = new int[this.pixelWidth * this.pixelHeight];
    }

    public final Object getPixels() {
        return this.pixels;
    }

    public final int getPixel(int x, int y) {
        return this.pixels[x + y * this.pixelWidth];
    }

    public final void setPixel(int x, int y, int argb) {
        this.pixels[x + y * this.pixelWidth] = argb;
    }

    /**
     * weight = (srcAlpha * opacity >>> 8) + 1, so alpha 255 at opacity 128 gives 127 + 1 = 128 and
     * inv 128, an even mix; here weight multiplies dst and inv multiplies src. Red and blue share
     * one int under mask 0xff00ff, and each lane's sum stays below 65536 because the weights total
     * 256, so no lane carries into the next; masking and >>> 8 drop the fractions and put the
     * channels back in place.
     */
    public static int blendPixel(int dst, int src, int opacity) {
        int weight = ((src >>> 24) * opacity >>> 8) + 1;
        int inv = 256 - weight;
        return ((src & 0xff00ff) * inv + (dst & 0xff00ff) * weight & ~0xff00ff
                | (src & 0x00ff00) * inv + (dst & 0x00ff00) * weight & 0xff0000) >>> 8 | -16777216;
    }

    // Negative opacity overwrites, above 255 blends by source alpha only, 0 leaves the pixel unchanged
    public final void blendPixelAt(int x, int y, int argb, int opacity) {
        if (this.alphaBlend || opacity < 0) {
            if (opacity < 0) {
                this.pixels[x + y * this.pixelWidth] = argb;
                return;
            }

            if (opacity > 255) {
                int dst = this.pixels[x + y * this.pixelWidth];
                // Alpha 255 gives weight 256 and inv 0, a full replace; alpha 0 still lets 1/256
                // of the source through.
                int weight = (argb >>> 24) + 1;
                int inv = 256 - weight;
                this.pixels[x + y * this.pixelWidth] = ((dst & 0xff00ff) * inv + (argb & 0xff00ff) * weight & ~0xff00ff
                        | (dst & '\uff00') * inv + (argb & '\uff00') * weight & 16711680) >>> 8 | -16777216;
                return;
            }

            // Opacity 0 matches none of these tests and returns without writing.
            if (opacity > 0) {
                int dst = this.pixels[x + y * this.pixelWidth];
                int weight = ((argb >>> 24) * opacity >>> 8) + 1;
                int inv = 256 - weight;
                this.pixels[x + y * this.pixelWidth] = ((dst & 0xff00ff) * inv + (argb & 0xff00ff) * weight & ~0xff00ff
                        | (dst & '\uff00') * inv + (argb & '\uff00') * weight & 16711680) >>> 8 | -16777216;
                return;
            }
        } else {
            int old = this.pixels[x + y * this.pixelWidth];
            int oldA = old >>> 24;
            int oldR = old >>> 16 & 255;
            int oldG = old >>> 8 & 255;
            int oldB = old & 255;
            int srcA = (argb >>> 24) * opacity >>> 8;
            int srcR = argb >>> 16 & 255;
            int srcG = argb >>> 8 & 255;
            int srcB = argb & 255;
            // Old alpha is reduced by what the source covers: old 255 under source alpha 128 gives
            // 255 * 127 / 255 = 127, so outA = 255.
            int dstAlpha = oldA * (255 - srcA) / 255;
            int outA = srcA + dstAlpha;
            // Both alphas zero would divide by zero below, so the pixel becomes fully transparent
            // instead.
            if (outA == 0) {
                this.pixels[x + y * this.pixelWidth] = 0;
                return;
            }

            // Each channel is an alpha-weighted average of source and old colour, so stored
            // colours are not premultiplied.
            int outR = (srcR * srcA + oldR * dstAlpha) / outA;
            int outG = (srcG * srcA + oldG * dstAlpha) / outA;
            int outB = (srcB * srcA + oldB * dstAlpha) / outA;
            this.pixels[x + y * this.pixelWidth] = outA << 24 | outR << 16 | outG << 8 | outB;
        }
    }

    /**
     * Rectangles are inclusive on both ends, hence the +1 in width and height; srcRect is assumed
     * at least as large as dstRect, and only its top-left part of dstRect's size is read.
     */
    public final void blitRegion(ArgbBitmap source, Rect srcRect, Rect dstRect, int opacity) {
        // These are the linear start indices of both top-left corners. Each skip moves from one
        // row's end to the next row's start; for example, a 100-wide bitmap and a 10-wide
        // rectangle skip 90.
        int srcPos = srcRect.left + srcRect.top * source.pixelWidth;
        int srcSkip = source.pixelWidth - (dstRect.right - dstRect.left + 1);
        int dstPos = dstRect.left + dstRect.top * this.pixelWidth;
        int dstSkip = this.pixelWidth - (dstRect.right - dstRect.left + 1);
        int[] srcPixels = source.pixels;
        int width = dstRect.right - dstRect.left + 1;
        int height = dstRect.bottom - dstRect.top + 1;
        int y;
        int x;
        int src;
        int dst;
        int srcA;
        int inv;
        // Opacity 0 matches no branch and leaves the destination untouched.
        if (opacity < 0) {
            for (y = height; y-- > 0; dstPos += dstSkip) {
                for (x = width; x-- > 0; dstPos++) {
                    this.pixels[dstPos] = srcPixels[srcPos];
                    srcPos++;
                }

                srcPos += srcSkip;
            }
        } else if (opacity > 255) {
            for (y = height; y-- > 0; dstPos += dstSkip) {
                for (x = width; x-- > 0; dstPos++) {
                    src = srcPixels[srcPos];
                    srcPos++;
                    dst = this.pixels[dstPos];
                    // This uses raw source alpha without the +1 used elsewhere: alpha 0 keeps the
                    // destination exactly, and alpha 255 still keeps 1/256 of it.
                    srcA = src >>> 24;
                    inv = 256 - srcA;
                    this.pixels[dstPos] = ((dst & 0xff00ff) * inv + (src & 0xff00ff) * srcA & ~0xff00ff
                            | (dst & '\uff00') * inv + (src & '\uff00') * srcA & 16711680) >>> 8 | -16777216;
                }

                srcPos += srcSkip;
            }
        } else if (opacity > 0) {
            for (y = height; y-- > 0; dstPos += dstSkip) {
                for (x = width; x-- > 0; dstPos++) {
                    src = srcPixels[srcPos];
                    srcPos++;
                    dst = this.pixels[dstPos];
                    srcA = ((src >>> 24) * opacity >>> 8) + 1;
                    inv = 256 - srcA;
                    this.pixels[dstPos] = ((dst & 0xff00ff) * inv + (src & 0xff00ff) * srcA & ~0xff00ff
                            | (dst & '\uff00') * inv + (src & '\uff00') * srcA & 16711680)
                            >>> 8 | -16777216;

                }

                srcPos += srcSkip;
            }
        }

    }
}
