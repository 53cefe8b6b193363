/*
 * Loads a bitmap font from a binary stream, keeps its glyphs in an array sorted by code point, and
 * measures or draws strings with them. addGlyph keeps that order and the vertical extent fields up
 * to date. getGlyph binary-searches the array and caches any glyph the platform supplies. The
 * measure and draw methods walk a string through getGlyph, summing advances. Code point 0 holds a
 * drawn box that is returned when no glyph is found, and its width follows the space glyph's
 * advance once a space is added.
 */
package unnamed;

import com.pelbelor.pia.Platform;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapFont
{
    private String fontName;
    private float fontSize;
    private FontGlyph[] glyphs;
    private int glyphCount;
    private int lineHeight;
    
    /**
     * Amount of space the glyphs may occupy
     * above the top edge of the alpha pixels.
     */
    protected int minYOffset;
    
    /**
     * Amount of space the glyphs may occupy
     * below the bottom edge of the alpha pixels.
     */
    protected int maxYOffset;
    
    private BitmapFont(String fontName, float fontSize, int lineHeight) {
        if ((fontName == null) || (fontSize < 1) || (lineHeight < 1)) {
            throw new IllegalArgumentException();
        }
        
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.lineHeight = lineHeight;
        this.glyphCount = 0;
        this.glyphs = new FontGlyph[200];
        
        // Creates the code point 0 box at width 10, so getGlyph has something to return before any
        // glyph is loaded.
        setFallbackGlyph(10);
    }

    public static BitmapFont load(InputStream input) {
        BitmapFont font = null;
        DataInputStream in = new DataInputStream(input);

        try {
            // The header must read 'B', 'M', 'F' and then version byte 1; anything else throws,
            // and load returns null.
            byte type = in.readByte();
            if (type != (byte) 'B') throw new IOException();
            type = in.readByte();
            if (type != (byte) 'M') throw new IOException();	
            type = in.readByte();
            if (type != (byte) 'F') throw new IOException();	
            type = in.readByte();
            if (type != (byte) 1) throw new IOException();

            String fontName = in.readUTF();	
            float fontSize = in.readFloat();	
            // lineHeight is a signed byte, so stored values above 127 come out negative and the
            // constructor rejects them.
            int lineHeight = in.readByte();
            int numGlyphs = in.readShort();

            font = new BitmapFont(fontName, fontSize, lineHeight);

            for (int i = 0; i < numGlyphs; i++) {	
                font.addGlyph(FontGlyph.read(in));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {in.close();} catch(Exception e){}
            try {input.close();} catch(Exception e){}
        }
        
        return font;
    }

    public final int getLineHeight() {
    	return lineHeight;
    }

    /**
     * @return
     * Amount of space the bitmap font may occupy
     * above the top edge of the alpha pixels.
     */
    public final int getMinYOffset() {
    	return minYOffset;
    }

    /**
     * @return
     * Amount of space the bitmap font may occupy
     * below the bottom edge of the alpha pixels.
     */
    public final int getMaxYOffset() {
    	return maxYOffset;
    }
    
    private void addGlyph(FontGlyph glyph) {
    	// Strip the bitmap from line feed and space glyphs.
    	if (glyph.codePoint == '\n') {
    		glyph = new FontGlyph('\n', null, glyph.advance, 0, 0);
    	} else if (glyph.codePoint == 32) {
    		glyph = new FontGlyph(' ', null, glyph.advance, 0, 0);
    	} else if (glyph.codePoint == 160) {
    		// The no-break space (160) is treated like a space: its advance is kept and its bitmap
    		// dropped.
    		glyph = new FontGlyph((char) 160, null, glyph.advance, 0, 0);
    	}

    	// Compute our global min/max Y offsets.
    	int minMarginY = glyph.offsetY;
    	// A glyph without a bitmap contributes 0 to the bottom extent; both fields start at 0, so
    	// minYOffset only goes down and maxYOffset only goes up.
    	int maxMarginY = 0;
    	if (glyph.bitmap != null) {
        	maxMarginY = glyph.offsetY + glyph.height;
    	}
        if (minMarginY < minYOffset) {
        	minYOffset = minMarginY;
        } 
        if (maxMarginY > maxYOffset) {
        	maxYOffset = maxMarginY;
        } 

        // Insert the glyph
        int k;
        // Linear scan for the first slot whose code point is not below the new one; that slot is
        // either the duplicate to replace or the insertion point.
        for (k = 0; k < glyphCount; k++) {	
            if (glyphs[k].codePoint >= glyph.codePoint) {
                break;
            }
        }

        if (k < glyphCount && glyphs[k].codePoint == glyph.codePoint) {
            glyphs[k] = glyph;
        } else {
            // Grows when only one free slot is left, to glyphCount + 10, e.g. 199 entries in 200
            // slots become 209 slots; the size check guards the addition against int overflow.
            if (glyphCount + 1 >= glyphs.length) {
                int size = (glyphCount + 10);
                if (size < glyphCount) {
                    size = glyphCount;
                }
                FontGlyph[] newGlyphs = new FontGlyph[size];

                for (int i = 0; i < glyphCount; i++) {
                    newGlyphs[i] = glyphs[i];
                }
                glyphs = newGlyphs;
            }

            if (k < glyphCount) {
                // Shifts entries k..glyphCount-1 up one slot, which the growth step guarantees
                // exists.
                for (int i = glyphCount; i > k; i--) {
                    glyphs[i] = glyphs[i - 1];
                }
            }

            glyphs[k] = glyph;

            // Rebuilds the box at the space's width. The nested addGlyph finds the existing code
            // point 0 entry and replaces it rather than inserting, so the count is still right
            // when glyphCount++ follows.
            if (glyph.codePoint == ' ') {
                setFallbackGlyph(glyph.advance);
            }

            glyphCount++;
        }            
    }

    public final FontGlyph getGlyph(int codePoint) {
        int min = 0;
        int max = glyphCount - 1;

        // Binary search for the glyph
        while ((min <= max)) {
            int mid = (min + max) >> 1;

            if (codePoint > glyphs[mid].codePoint) {
                min = mid + 1;
            } else if (codePoint == glyphs[mid].codePoint) {
                return glyphs[mid];
            } else {
                max = mid - 1;
            }
        }

        // check platform for the glyph
        FontGlyph glyph = null;

		try
		{
        	// A null result fails at glyph.codePoint; that or any other Throwable is swallowed,
        	// leaving glyph null.
        	glyph = Platform.getGlyph(codePoint, lineHeight);

        	if (glyph.codePoint == '\n') {
	            glyph = new FontGlyph(glyph.codePoint, null, glyph.advance, 0, 0);
        	}

        } catch (Throwable error) {}

        if (glyph == null) {
            // Returns glyphs[0], the lowest stored code point, normally the box from
            // setFallbackGlyph.
            return glyphs[0];
        }

        // Store the MinMaxY vars since addGlyph can modify them.
        int minY = minYOffset;
        int maxY = maxYOffset;
        addGlyph(glyph);
        minYOffset = minY;
        maxYOffset = maxY;

        return glyph;
    }

    private void setFallbackGlyph(int width) {
        int boxHeight = lineHeight / 2;
        PgmImage image = new PgmImage(width, boxHeight);

        for (int x = 0; x < width; x++) {
            image.setPixel(x, 0, 15);
            image.setPixel(x, boxHeight - 1, 15);
        }

        for (int y = 0; y < boxHeight; y++) {
            image.setPixel(0, y, 15);
            image.setPixel(width - 1, y, 15);

        }

        // offsetY of 1 - height places the box above the pen's y, and addGlyph lowers minYOffset
        // to at most 1 - boxHeight, e.g. -9 when lineHeight is 20 and the box is 10 tall.
        addGlyph(new FontGlyph((char) 0, image, width + 1, 0, 1 - image.getHeight()));
    }

    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append(new StringBuffer().append("original font name: ").append(fontName).append("\n").toString());
        result.append(new StringBuffer().append("original font size: ").append(fontSize).append("\n").toString());
        result.append(new StringBuffer().append("line height:        ").append(lineHeight).append("\n").toString());
        result.append(new StringBuffer().append("numChars:           ").append(glyphCount).append("\n").toString());

        for (int i = 0; i < glyphCount; i++) {
            result.append(new StringBuffer().append(glyphs[i].toString()).append("\n").toString());
        }

        return result.toString();
    }

    /**
     * Sums the advances of all but the last character, then adds the last glyph's offsetX + width,
     * e.g. "ab" gives advance(a) + offsetX(b) + width(b); an empty string returns 0.
     */
    public final int measureWidth(String str) {
        int length = str.length();
        int width = 0;
        if (length == 0) return 0;

        int i = 0;
        for (; i < (length - 1); i++) {
            FontGlyph glyph = getGlyph(str.charAt(i));
            width += glyph.advance;
        }

        FontGlyph glyph = getGlyph(str.charAt(i));
        width += glyph.offsetX + glyph.width;
        return width;
    }

    /**
     * Sums the advances before index limit. The loop stops at length - 2, so "abc" with limit 1
     * gives advance(a), and with limit 9 gives advance(a) + advance(b).
     */
    public final int measureOffset(String str, int limit) {
        int length = str.length();
        int width = 0;

        for (int i = 0; i < (length - 1); i++) {
            if (i == limit) {
                return width;
            }
            FontGlyph glyph = getGlyph(str.charAt(i));
            width += glyph.advance;
        }

        return width;
    }

    /**
     * Draws glyphs left to right from (x, y) with the tint; glyphs without a bitmap only move the
     * pen, and a line feed does not start a new row.
     */
    public final void drawString(String text, IntBitmap canvas, int x, int y, int tint, int opacity) {
        int length = text.length();
        int dx = x;

        for (int i = 0; i < length; i++) {
            FontGlyph glyph = getGlyph(text.charAt(i));

            if (glyph.bitmap != null) {
                glyph.draw(canvas, dx, y, tint, 256);
            }

            dx += glyph.advance;
        }
    }
}
