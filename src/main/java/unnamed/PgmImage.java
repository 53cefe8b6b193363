/*
 * Loads binary P5 grayscale data into a surface of kind 4 that holds one byte per pixel. readPgm
 * parses the text header, builds the image and stores each sample through setPixel. readPixel
 * turns a stored byte into ARGB according to mode, and blendPixel writes into the bytes as an
 * alpha mask.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public final class PgmImage extends Surface {
    /**
     * Selects how readPixel and blendPixel interpret a byte. It starts at 1, where the byte is
     * alpha and the colour comes from tint.
     */
    private int mode = 1;
    /**
     * Has no initializer, and that matters: the Surface constructor calls allocate before this
     * class's field initializers run, so an initializer would throw that array away.
     */
    private byte[] pixels;
    private int tint = 0;

    public PgmImage(int bWidth, int bHeight) {
        super(bWidth , bHeight, 4, true);
    }

    protected void allocate(int width, int height) {
        pixels = new byte[this.width * this.height];
    }

    /**
     * Returns null for a null stream or on any failure. That covers a bad magic number, an
     * unparsable number, a max value other than 255 and a size too large. The stream is closed
     * either way.
     */
    public static final PgmImage readPgm(InputStream f) {
        if (f == null) {
            return null;
        }
        int width = 0;
        int height = 0;
        int maxColor = 0;

        StringBuffer buffer = null;
        PgmImage image = null;

        try {
            buffer = new StringBuffer();
            if (f.read() != 'P') {
                throw new IOException();
            }
            if (f.read() != '5') {
                throw new IOException();
            }

            // skip whitespace and '#' comment lines before each header value
            int val;
            for (;;) {
                switch (val = f.read()) {
                    case 9:
                    case 10:
                    case 13:
                    case 32:
                        continue;
                    case 35:
                        while ((val = f.read()) != 10 && val != -1) {
                        }
                        continue;
                }
                break;
            }

            buffer.setLength(0);
            // Collects a token until whitespace or end of stream. Anything non-numeric makes
            // parseInt throw, so the method returns null.
            do {
            	buffer.append((char)val);
            } while ((val = f.read()) != 9 && val != 10 && val != 13 && val != 32 && val != -1);

            width = Integer.parseInt(buffer.toString());
            for (;;) {
                switch (val = f.read()) {
                    case 9:
                    case 10:
                    case 13:
                    case 32:
                        continue;
                    case 35:
                        while ((val = f.read()) != 10 && val != -1) {
                        }
                        continue;
                }
                break;
            }

            buffer.setLength(0);
            do {
            	buffer.append((char)val);
            } while ((val = f.read()) != 9 && val != 10 && val != 13 && val != 32 && val != -1);

            height = Integer.parseInt(buffer.toString());
            for (;;) {
                switch (val = f.read()) {
                    case 9:
                    case 10:
                    case 13:
                    case 32:
                        continue;
                    case 35:
                        while ((val = f.read()) != 10 && val != -1) {
                        }
                        continue;
                }
                break;
            }

            buffer.setLength(0);
            // The read that ends this token uses up the one whitespace byte before the raster, so
            // pixel bytes follow straight away.
            do {
            	buffer.append((char)val);
            } while ((val = f.read()) != 9 && val != 10 && val != 13 && val != 32 && val != -1);

            maxColor = Integer.parseInt(buffer.toString());
            if (maxColor != 255) {
            	throw new IllegalStateException("Max value in pgm data is not 255 but " + maxColor + "!");
            }

            // Rejects sizes whose product overflows an int, because the buffer holds width*height
            // bytes. A height of 65536 allows a width of at most 32767.
            if (width < 0 || height < 0 || (height > 0 && width > Integer.MAX_VALUE / height)) {
                throw new IOException();
            }

            image = new PgmImage(width, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // At end of stream read returns -1, which setPixel stores as 0xFF.
                    int color = f.read();
                    image.setPixel(x, y, color);
                }
            }
        } catch (Exception e) {
            try {
                f.close();
            } catch (Exception closeEx) {
            }
            return null;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception ioEx) {
                }
            }
        }

        return image;
    }

    public void setTint(int tint) {
        // Keeps only RGB, so it can be ORed under the alpha taken from a pixel byte. A byte of
        // 0x80 with tint 0x00FF00 reads as 0x8000FF00.
        this.tint = tint & 0xFFFFFF;
    }

    public byte[] getPixels() {
        return pixels;
    }

    public void setPixel(int x, int y, int argb) {
        pixels[x + y * width] = (byte)argb;
    }

    public int readPixel(int x, int y) {
        int val = pixels[x + y * width] & 0xFF;

        switch (mode) {
            case 3:
                return ((int[]) null)[val];
            case 1:
                return (val << 24) | tint;
            case 2:
                // Opaque gray: a byte of 0x40 reads as 0xFF404040.
                return 0xFF000000 | (val << 16) | (val << 8) | val;

        }
        return 0;
    }

    /**
     * In mode 1 the byte is a coverage mask pushed toward 0xFF by the source alpha. A negative
     * alpha copies the source alpha, and above 255 the source alpha is used as is. From 1 to 255
     * it is scaled by alpha, and 0 leaves the pixel alone.
     */
    public void blendPixel(int x, int y, int src, int alpha) {
        switch (mode) {
            case 1:
                if (alpha < 0) {
                    pixels[x + y * width] = (byte)(src >> 24);
                } else if (alpha > 255) {
                    int a = (src >>> 24) + 1;

                    int prev = pixels[x + y * width] & 0xFF;
                    // a runs from 1 to 256. With a source alpha of 0x7F, a is 128 and an empty
                    // pixel becomes (128*255)>>>8 = 127; full alpha gives 255.
                    pixels[x + y * width] = (byte)(((a * 0xFF) + (prev * (0x100 - a))) >>> 8);
                } else if (alpha > 0) {
                    int a = (((src >>> 24) * alpha) >>> 8) + 1;

                    int prev = pixels[x + y * width] & 0xFF;
                    pixels[x + y * width] = (byte)(((a * 0xFF) + (prev * (0x100 - a))) >>> 8);
                }
                return;
            default:
                return;
        }
    }
}
