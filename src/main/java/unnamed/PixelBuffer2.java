/*
 * Raster holding one byte per pixel in row-major order at x + y * pixelWidth, read back as ARGB by
 * mode: 1 treats the byte as alpha over color, 2 as an opaque grey level, 3 as an index into
 * palette. Only mode 1 supports blending.
 */
package unnamed;

/**
 * A Raster that stores raw 8-bit samples, shown as alpha over a fixed color,
 * as grey levels or as palette indices depending on the mode.
 */
public final class PixelBuffer2 extends Raster {
    public byte[] pixels;
    public int mode = 1;
    public int color = 0x00000000;
    public int[] palette;

    public PixelBuffer2(int width, int height) {
        super(width, height, 4, true);
    }

    public final void allocate(int width, int height) {
        // Sized from the raster's own pixelWidth and pixelHeight.
        this.pixels = new byte[this.pixelWidth * this.pixelHeight];
    }

    public final Object getPixels() {
        return this.pixels;
    }

    public final void setSample(int x, int y, int sample) {
        this.pixels[x + y * this.pixelWidth] = (byte) (sample & 0xFF);
    }

    public final int getArgb(int x, int y) {
        int sample = this.pixels[x + y * this.pixelWidth] & 255;
        switch (this.mode) {
            case 1:
                // Alpha comes from the sample only while color keeps its top byte zero; sample
                // 0x80 with color 0x00FF0000 gives 0x80FF0000.
                return sample << 24 | this.color;
            case 2:
                // Example: sample 0x40 gives 0xFF404040.
                return 255 << 24 | sample << 16 | sample << 8 | sample;
            case 3:
                // palette needs an entry for every sample value that occurs, up to 256.
                return this.palette[sample];
            default:
                return 0;
        }
    }

    public final void putSample(int x, int y, int argb) {
        switch (this.mode) {
            case 1:
                // Only the alpha byte of argb is kept; modes 2 and 3 store 0.
                this.pixels[x + y * this.pixelWidth] = (byte) (argb >>> 24);
                return;
            case 2:
                this.pixels[x + y * this.pixelWidth] = 0;
                return;
            case 3:
                this.pixels[x + y * this.pixelWidth] = 0;
                return;
            default:
                return;
        }
    }

    public final void blendPixel(int x, int y, int argb, int alpha) {
        int sample;
        switch (this.mode) {
            case 1:
                // A negative alpha overwrites with argb's alpha, above 255 blends with weight argb
                // alpha + 1 out of 256, 0 leaves the pixel, and 1 to 255 scales the weight first.
                if (alpha < 0) {
                    this.pixels[x + y * this.pixelWidth] = (byte) (argb >>> 24);
                    return;
                } else if (alpha > 255) {
                    alpha = (argb >>> 24) + 1;
                    sample = this.pixels[x + y * this.pixelWidth] & 255;
                    // Blending pulls the stored value toward 255; with argb alpha 255 the weight
                    // is 256 and the result is exactly 255.
                    this.pixels[x + y * this.pixelWidth] = (byte) ((sample * (256 - alpha) + alpha * 255) >>> 8);
                    return;
                } else if (alpha > 0) {
                    // Example: argb alpha 255 and alpha 128 give weight 127 + 1 = 128, so a stored
                    // 0 becomes (128 * 255) >>> 8 = 127.
                    alpha = ((argb >>> 24) * alpha >>> 8) + 1;
                    sample = this.pixels[x + y * this.pixelWidth] & 255;
                    this.pixels[x + y * this.pixelWidth] = (byte) ((sample * (256 - alpha) + alpha * 255) >>> 8);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
