/*
 * Stores an image as three int planes, one luma and two chroma, and converts each pixel between
 * packed ARGB and YCbCr. The subsampling code set at construction decides whether the chroma
 * planes are halved horizontally, vertically or both. setSize derives the plane sizes and shifts
 * and allocates the arrays. The pixel accessors then map a luma coordinate to its chroma sample by
 * shifting x and y right by those shifts. Luma is stored offset by -128, and getArgb adds it back.
 */
package unnamed;

public final class YuvImage extends Raster
{
    public final int subsampling;
    public int[][] planes = new int[3][];
    public int lumaWidth;
    public int height;
    public int planeWidth;
    public int planeHeight;
    /**
     * Each shift is 0 or 1. setSize only ever sets them to 1, and since subsampling is final they
     * stay consistent across resizes.
     */
    public int shiftX;
    public int shiftY;

    public YuvImage(int width, int height, int subsampling)
    {
        super(width, height, 32, false);
        this.subsampling = subsampling;
        setSize(width, height);
    }

    public final void setSize(int width, int height)
    {
        lumaWidth = width;
        this.height = height;
        planeWidth = width;
        planeHeight = height;
        // Codes 1 and 2 halve the width, and codes 1 and 3 halve the height. Halving rounds up, so
        // a width of 5 gives (5+1)>>>1 = 3 chroma columns.
        if (subsampling == 2 || subsampling == 1)
        {
            shiftX = 1;
            planeWidth = width + 1 >>> 1;
        }
        if (subsampling == 3 || subsampling == 1)
        {
            shiftY = 1;
            planeHeight = height + 1 >>> 1;
        }
        planes[0] = new int[lumaWidth * height];
        planes[1] = new int[planeWidth * planeHeight];
        planes[2] = new int[planeWidth * planeHeight];
    }

    public final int planeIndex(int plane, int x, int y)
    {
        if (plane == 0)
        {
            return x + y * lumaWidth;
        }
        // With both shifts at 1 and planeWidth 3, the point (5,3) maps to 2 + 1*3 = 5. Each block
        // of 2x2 pixels shares one chroma sample.
        return (x >> shiftX) + (y >> shiftY) * planeWidth;
    }

    public final Object getPlanes()
    {
        return planes;
    }

    public final void blend(int x, int y, int argb, int opacity)
    {
        // Only a negative opacity is handled, and it means the pixel is overwritten outright. Any
        // other value throws.
        if (opacity < 0)
        {
            setArgb(x, y, argb);
            return;
        }
        throw new IllegalStateException("ImageYCbCr::absBlendArgb: opacity > 0 not supported");
    }

    public final int getArgb(int x, int y)
    {
        return yCbCrToArgb(planes[0][x + y * pixelWidth], planes[1][(x >> shiftX) + (y >> shiftY) * planeWidth], planes[2][(x >> shiftX) + (y >> shiftY) * planeWidth]);
    }

    private static int yCbCrToArgb(int y, int cb, int cr)
    {
        // The coefficients are 16.16 fixed-point forms of the standard JPEG YCbCr factors:
        // 116130/65536 ≈ 1.772, 91881/65536 ≈ 1.402, and 22554 and 46802 ≈ 0.344 and 0.714. Each
        // channel is clamped to 0..255, and alpha is always opaque.
        y += 128;
        int b;
        if ((b = y + (116130 * cb >> 16)) < 0)
        {
            b = 0;
        }
        else if (b > 255)
        {
            b = 255;
        }
        int g;
        if ((g = y - (22554 * cb + 46802 * cr >> 16)) < 0)
        {
            g = 0;
        }
        else if (g > 255)
        {
            g = 255;
        }
        int r;
        if ((r = y + (91881 * cr >> 16)) < 0)
        {
            r = 0;
        }
        else if (r > 255)
        {
            r = 255;
        }
        return 0xff000000 | r << 16 | g << 8 | b;
    }

    public final void setArgb(int x, int y, int argb)
    {
        int red = 0xff & argb >>> 16;
        int green = 0xff & argb >>> 8;
        int blue = 0xff & argb;
        // Adding 0.5 before the int cast rounds the value. White gives 255 - 128 + 0.5 = 127.5, so
        // it is stored as luma 127 with chroma near 0.
        int yv = (int) ((float) (0.299 * red + 0.587 * green + 0.114 * blue) - 128.0F + 0.5);
        int cb = (int) ((float) (-0.16874 * red - 0.33126 * green + 0.5 * blue) + 0.5);
        int cr = (int) ((float) (0.5 * red - 0.41869 * green - 0.08131 * blue) + 0.5);
        planes[0][x + y * pixelWidth] = yv;
        // Pixels that share a chroma sample overwrite it, so the last pixel written in a
        // subsampled block sets that block's colour.
        planes[1][(x >> shiftX) + (y >> shiftY) * planeWidth] = cb;
        planes[2][(x >> shiftX) + (y >> shiftY) * planeWidth] = cr;
    }
}
