/*
 * Holds an image as three int planes, one luma and two chroma, where the chroma planes may be
 * subsampled by 2 along either axis. allocate sizes the planes from chromaFormat. planeIndex and
 * both pixel methods map a pixel to its chroma entry by shifting x and y. blendPixel converts RGB
 * into the planes, and readPixel converts back.
 */
package unnamed;

public final class YCbCrImage extends Surface {
    protected int[][] planes = new int[3][];
    protected int lumaWidth;
    protected int chromaWidth;
    protected int chromaShiftX;
    protected int chromaShiftY;
    private int lumaHeight;
    public final int chromaFormat;
    private int chromaHeight;

    public YCbCrImage(int width, int height, int chromaFormat) {
        super(width, height, 32, false);

        // Assigned before allocate, which reads it to choose the subsampling.
        this.chromaFormat = chromaFormat;

        allocate(width, height);
    }

    protected final void allocate(int width, int height) {
        lumaWidth = width;
        lumaHeight = height;
        chromaWidth = lumaWidth;
        chromaHeight = lumaHeight;

        // Format 1 halves both axes, 2 only the width and 3 only the height, rounding up, e.g.
        // width 7 gives chroma width 4; other values keep full-size chroma.
        if (chromaFormat == 2 || chromaFormat == 1) {
            chromaShiftX = 1;
            chromaWidth = (lumaWidth + 1) >>> 1;
        }

        if (chromaFormat == 3 || chromaFormat == 1) {
            chromaShiftY = 1;
            chromaHeight = (lumaHeight + 1) >>> 1;
        }

        planes[0] = new int[lumaWidth * lumaHeight];
        planes[1] = new int[chromaWidth * chromaHeight];
        planes[2] = new int[chromaWidth * chromaHeight];
    }

    public final int planeIndex(int planeIndex, int x, int y) {
        if (planeIndex == 0) {
            return x + (y * lumaWidth);
        }

        return (x >> chromaShiftX) + ((y >> chromaShiftY) * chromaWidth);
    }

    public final int[][] getPlanes() {
        return planes;
    }

    public final void blendPixel(int x, int y, int argb, int amount) {
        // Only forced-opaque writes (negative amount) are handled. Luma is stored minus 128, and
        // each value gets 0.5 added before the int cast, so mid gray 128,128,128 stores 0 in all
        // three planes.
        if (amount < 0) {
            int r = (argb >>> 16) & 0xff;
            int g = (argb >>> 8) & 0xff;
            int b = argb & 0xff;

            planes[0][x + (y * width)] = (int) ((float) (0.299 * r + 0.587 * g + 0.114 * b) - 128.0F + 0.5);
            planes[1][(x >> chromaShiftX) + ((y >> chromaShiftY) * chromaWidth)] = (int) ((float) (-0.16874 * r - 0.33126 * g + 0.5 * b) + 0.5);
            planes[2][(x >> chromaShiftX) + ((y >> chromaShiftY) * chromaWidth)] = (int) ((float) (0.5 * r - 0.41869 * g - 0.08131 * b) + 0.5);
        } else {
            throw new IllegalStateException("ImageYCbCr::absBlendArgb: opacity > 0 not supported");
        }
    }

    public final int readPixel(int x, int y) {
        int luma = planes[0][x + (y * width)];
        int cb = planes[1][(x >> chromaShiftX) + ((y >> chromaShiftY) * chromaWidth)];
        int cr = planes[2][(x >> chromaShiftX) + ((y >> chromaShiftY) * chromaWidth)];

        luma += 128;
        // Inverse conversion in 16.16 fixed point: 116130, 22554, 46802 and 91881 over 65536 are
        // about 1.772, 0.344, 0.714 and 1.402. Each channel is clamped to 0..255 and alpha is set
        // to 0xff, so the zeros above read back as 0xff808080.
        int b = luma + ((cb * 116130) >> 16);

        if (b < 0) {
            b = 0;
        } else if (b > 255) {
            b = 255;
        }

        int g = luma - ((cb * 22554 + cr * 46802) >> 16);

        if (g < 0) {
            g = 0;
        } else if (g > 255) {
            g = 255;
        }

        int r = luma + ((cr * 91881) >> 16);

        if (r < 0) {
            r = 0;
        } else if (r > 255) {
            r = 255;
        }

        return 0xff000000 | (r << 16) | (g << 8) | b;
    }
}
