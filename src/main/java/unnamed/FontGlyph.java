/*
 * Holds one glyph of a bitmap font as 4-bit coverage values packed eight per int, most significant
 * nibble first, with rows running on without padding, and blends it onto an ARGB int canvas in a
 * tint colour. Glyphs come either from a greyscale image, keeping the top four bits of each pixel,
 * or from a stream through read, which fills the private constructor. draw clips against the
 * canvas, then streams nibbles word by word when nothing is clipped or indexes each visible nibble
 * when it is.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 *  Provides access to a single glyph of an image-based font.
 *
 */

public final class FontGlyph
{
    public final int codePoint;
    public final int advance;
    public final int offsetX;
    public final int offsetY;
    public final int[] bitmap;
    public final int width;
    public final int height;

    /**
     * One rectangle reused by every draw call of every glyph, so draws must not run concurrently.
     */
    private static final Rect scratchRect = new Rect();

    /**
     * A null bitmap forces a zero size whatever width and height were passed.
     */
    private FontGlyph(int codePoint, int[] bitmap, int width, int height,
                      int advance, int offsetX, int offsetY)
    {
        if (codePoint < 0 || codePoint > 65535)
            throw new IllegalArgumentException();

        if (bitmap != null)
        {
            this.width = width;
            this.height = height;
            this.bitmap = bitmap;
        }
        else
        {
            this.bitmap = null;
            this.width = 0;
            this.height = 0;
        }

        this.codePoint = codePoint;
        this.advance = advance;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public FontGlyph(int codePoint, PgmImage data, int advance, int offsetX, int offsetY)
    {
        if (codePoint < 0 || codePoint > 65535)
            throw new IllegalArgumentException();

        if (data != null)
        {
            width = data.getWidth();
            height = data.getHeight();

            /* Convert to 4-bit per pixel form: */

            int count = width * height;
            // Rounds up to whole ints of eight nibbles: a 10x3 image has 30 pixels and needs 4
            // ints.
            int intCount = (count + 8 - 1) / 8;

            bitmap = new int[intCount];

            for (int i=0; i < intCount; ++i)
                bitmap[i] = 0;

            byte[] pixels = data.getPixels();

            for (int i=0; i < count; ++i)
                bitmap[i >> 3] |= ((pixels[i] & 0xff) >> 4) << ((7 - (i & 7)) << 2);
        }
        else
        {
            bitmap = null;
            width = 0;
            height = 0;
        }

        this.codePoint = codePoint;
        this.advance = advance;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public final String toString()
    {
        StringBuffer text = new StringBuffer();

        text.append("codePoint: ").append(codePoint);
        text.append(", w: ").append(width);
        text.append(", h: ").append(height);
        text.append(", adv.w.: ").append(advance);
        text.append(", ofsX: ").append(offsetX);
        text.append(", ofsY: ").append(offsetY);

        return text.toString();
    }

    public final void draw(IntBitmap canvas, int offx, int offy, int tint, int alpha)
    {
        if (bitmap == null)
            return;

        // Canvas position of the glyph's top-left: caller position plus the canvas offset plus the
        // glyph's own offset.
        int dx = offx + (canvas.getOffsetX() + offsetX);
        int dy = offy + (canvas.getOffsetY() + offsetY);

        scratchRect.set(dx, dy, dx + width - 1, dy + height - 1);
        scratchRect.intersectRect(canvas.getBounds());

        if (!scratchRect.isValid())
            return;

        // Converts the clipped rectangle to glyph-local coordinates so its left and top index into
        // the bitmap.
        scratchRect.offset(-dx, -dy);

        // Folds the tint's alpha into the caller's alpha: both at 255 give (65025 + 1) >>> 8 =
        // 254.
        alpha = ((alpha * (tint >>> 24)) + 1) >>> 8;

        int pitch = canvas.getWidth();
        int[] canvasPixels = canvas.getPixels();

        // Index of the first visible pixel in the row-major canvas; rowSkip jumps from the end of
        // one visible run to the start of the next row.
        int offset = (dy + scratchRect.top) * pitch + (dx + scratchRect.left);
        int rowSkip = pitch - scratchRect.getWidth();

        int tintRB = tint & 0xff00ff;
        int tintG = tint & 0xff00;

        int pixelAlpha;
        int pos = 0;

        if (scratchRect.getWidth() == width && scratchRect.getHeight() == height)
        {
            /* Unclipped glyph: walk the nibbles sequentially. */

            int index = 0, word = 0, shift = -1;

            for (int y=0; y < height; ++y)
            {
                for (int x=0; x < width; ++x)
                {
                    // Packing runs across row ends, so a fresh word is loaded every eight pixels
                    // regardless of x, when index is a multiple of eight.
                    if (shift < 0)
                    {
                        shift = 28;
                        word = bitmap[index >>> 3];
                    }

                    int srcAlpha = (word >>> shift) & 0xf;

                    shift -= 4;

                    if (srcAlpha > 0)
                    {
                        // Multiplying by 17 stretches a nibble to 0..255 (15 becomes 255), then
                        // the combined alpha scales it: 255 * 254 >>> 8 = 253.
                        pixelAlpha = ((srcAlpha << 4) + srcAlpha) * alpha >>> 8;

                        int dstVal = canvasPixels[offset],
                            invAlpha = 256 - pixelAlpha;

                        // Red and blue blend in one multiply and green in another, each masked
                        // before the shift so channels cannot spill into each other; the result is
                        // always opaque.
                        canvasPixels[offset] = 0xff000000
                                             | ((tintRB * pixelAlpha + (dstVal & 0xff00ff) * invAlpha) & 0xff00ff00
                                             | ((tintG * pixelAlpha + (dstVal & 0x00ff00) * invAlpha) & 0xff0000)) >>> 8;
                    }

                    ++offset;
                    ++index;
                }
                offset += rowSkip;
            }
            return;
        }

        for (int y = scratchRect.top; y <= scratchRect.bottom; ++y)
        {
            // Clipped path: pos is the nibble index of the first visible pixel in bitmap row y.
            pos = scratchRect.left + y * width;

            for (int x = scratchRect.left; x <= scratchRect.right; ++x)
            {
                pixelAlpha = bitmap[pos >>> 3];
                pixelAlpha = (pixelAlpha >>> ((7 - (pos & 7)) << 2)) & 0xf;

                if (pixelAlpha > 0)
                {
                    pixelAlpha = ((pixelAlpha << 4) + pixelAlpha) * alpha >>> 8;

                    int dstVal = canvasPixels[offset],
                        invAlpha = 256 - pixelAlpha;

                    canvasPixels[offset] = 0xff000000
                                         | ((tintRB * pixelAlpha + (dstVal & 0xff00ff) * invAlpha) & 0xff00ff00
                                         | ((tintG * pixelAlpha + (dstVal & 0x00ff00) * invAlpha) & 0xff0000)) >>> 8;
                }

                ++offset;
                ++pos;
            }
            offset += rowSkip;
        }
    }

    /**
     * Reads an unsigned 16-bit code, signed advance and offsets, unsigned width and height, then,
     * when both are non-zero, ceil(width*height/8)*4 bytes of packed pixels.
     */
    public static FontGlyph read(DataInputStream input) throws IOException
    {
        /* Read the glyph definition from an input stream: */

        int code = input.readUnsignedShort();

        byte adv = input.readByte();
        byte ofsX = input.readByte();
        byte ofsY = input.readByte();
        int width = input.readByte() & 0xff;
        int height = input.readByte() & 0xff;

        int[] pixels = null;

        /* Read the glyph data, if present: */

        if (width > 0 && height > 0)
        {
            byte[] data = new byte[((width * height + 8 - 1) / 8) * 4];

            /* Read in the glyph pixel data: */

            for (int totalRead = 0, bytesToRead = data.length; bytesToRead > 0; )
            {
                int read;

                // A short stream ends the loop early, leaving the unread tail of the glyph blank.
                if ((read = input.read(data, totalRead, bytesToRead)) == -1)
                    break;

                totalRead += read;
                bytesToRead -= read;
            }

            pixels = new int[data.length >> 2];

            int i = 0;

            /* Pack the big-endian bytes into ints: */

            for (int j=0; j < pixels.length; ++j)
            {
                pixels[j] = ((data[i] & 0xff) << 24)
                          | ((data[i + 1] & 0xff) << 16)
                          | ((data[i + 2] & 0xff) << 8)
                          | (data[i + 3] & 0xff);

                i += 4;
            }
        }

        // readUnsignedShort keeps code within 0..65535, so the constructor's range check always
        // passes here.
        return new FontGlyph(code, pixels, width, height, adv, ofsX, ofsY);
    }
}
