/*
 * Holds one character's 4-bit-per-pixel coverage mask, packed eight pixels per int with the first
 * pixel in the highest nibble, together with its advance and drawing offsets. A glyph is built
 * either by packing a PixelBuffer2 or by reading pre-packed ints from a DataInputStream. The draw
 * method blends a colour into an ArgbBitmap through that mask. The static clip rectangle is
 * scratch state that every draw call on any glyph reuses.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Glyph {

  /**
   * Both constructors reject values outside 0..0xffff with IllegalArgumentException.
   */
  public final int codePoint;

  public final int advanceWidth;

  public final int offsetX;

  public final int offsetY;

  /**
   * Nibbles run continuously across rows, so the int count is (width*height+7)/8. The field is
   * null whenever there are no pixels, and width and height are then 0.
   */
  public final int[] bitmap;

  public final int width;

  public final int height;

  /**
   * Is overwritten by each draw; after offset() it holds the visible part of the glyph in
   * glyph-local coordinates.
   */
  private static final Rect clip = new Rect();

  /**
   * Takes ints that are already packed, as produced by read. A null bitmap forces width and height
   * to 0 whatever was passed.
   */
  private Glyph(
    final int codePoint,
    final int[] bitmap,
    final int width,
    final int height,
    final int advanceWidth,
    final int offsetX,
    final int offsetY
  ) {
    if( codePoint < 0 || codePoint > 0xffff ) throw new IllegalArgumentException();
    if( bitmap != null ) {
      this.width  = width;
      this.height = height;
      this.bitmap = bitmap;
    } else {
      this.bitmap = null;
      this.width  = 0;
      this.height = 0;
    }
    this.codePoint    = codePoint;
    this.advanceWidth = advanceWidth;
    this.offsetX      = offsetX;
    this.offsetY      = offsetY;
  }

  /**
   * Packs the buffer's byte pixels, keeping only the top four bits of each one.
   */
  public Glyph(
    final int codePoint,
    final PixelBuffer2 bitmap,
    final int advanceWidth,
    final int offsetX,
    final int offsetY
  ) {
    if( codePoint < 0 || codePoint > 0xffff ) throw new IllegalArgumentException();
    if( bitmap != null ) {
      width  = bitmap.width;
      height = bitmap.height;
      final byte[] pixels = bitmap.pixels;
      final int pixelCount = width * height;
      // For example, a 5x3 buffer has 15 pixels, giving (15+7)/8 = 2 ints, and the second int is
      // only partly filled.
      final int bitmapLen = ( pixelCount + 7 ) / 8;
      this.bitmap = new int[ bitmapLen ];
      // pack eight 4-bit alpha values per int, first pixel in the highest nibble
      for( int bm = 0, i = 0; bm < bitmapLen; bm++, i += 8 ) {
        this.bitmap[ bm ] = 0;
        // The i+j<pixelCount guard stops at the last pixel, so the unused trailing nibbles of the
        // final int stay zero.
        for( int j = 0, shift = 28; j < 8 && i + j < pixelCount; j++, shift -= 4 ) {
          // A byte 0xB7 keeps its high nibble 0xB, which is then shifted into place.
          this.bitmap[ bm ] |= ( ( pixels[ i + j ] & 0xff ) >> 4 ) << shift;
        }
      }
    } else {
      this.bitmap = null;
      width  = 0;
      height = 0;
    }
    this.codePoint    = codePoint;
    this.advanceWidth = advanceWidth;
    this.offsetX      = offsetX;
    this.offsetY      = offsetY;
  }

  public final String toString() {
    return new StringBuffer( "codePoint: " )
        .append( codePoint ).append( ", w: " )
        .append( width ).append( ", h: " )
        .append( height ).append( ", adv.w.: " )
        .append( advanceWidth ).append( ", ofsX: " )
        .append( offsetX ).append( ", ofsY: " )
        .append( offsetY ).toString();
  }

  /**
   * Blends argb into the canvas at (x,y) relative to the canvas origin. Each pixel's weight is
   * alpha times the colour's own alpha times the glyph coverage, and every written pixel gets
   * alpha 0xff.
   */
  public final void draw(
    final ArgbBitmap canvas, final int x, final int y, final int argb, final int alpha ) {
    if( bitmap == null ) return;
    final int left = canvas.originX + x + offsetX;
    final int top  = canvas.originY + y + offsetY;
    // Right and bottom are inclusive, hence the -1.
    clip.set( left, top, left + width - 1, top + height - 1 );
    clip.intersect( canvas.clip );
    if( !clip.isNotEmpty() ) return;
    // After this shift, clip.left..right and clip.top..bottom index columns and rows of the
    // bitmap.
    clip.offset( -left, -top );
    // For example, alpha 255 with colour alpha 255 gives (65025+1)>>>8 = 254.
    final int a = ( alpha * ( argb >>> 24 ) + 1 ) >>> 8;
    final int j = canvas.width;
    final int[] argbs = canvas.pixels;
    int dp = left + clip.left + ( top + clip.top ) * j;
    // Number of canvas pixels to skip from the end of one visible row to the start of the next.
    final int ex = j - clip.getWidth();
    // Red and blue sit in separate 16-bit lanes so one multiply blends both; green is handled on
    // its own.
    final int rb = argb & 0x00ff00ff;
    final int g = argb & 0x0000ff00;
    // Starting at -1 forces the first bitmap int to be loaded on the first pixel.
    int cnt = -1;
    int bits = 0;
    if( clip.getWidth() == width && clip.getHeight() == height ) {
      // glyph fully visible: walk the nibbles in order
      for( int n = 0, row = 0; row < height; row++ ) {
        for( int col = 0; col < width; col++, dp++, n++ ) {
          // n is not reset per row because nibbles are packed continuously, so a new int is loaded
          // every eight pixels regardless of row breaks.
          if( cnt < 0 ) { cnt = 28; bits = bitmap[ n >>> 3 ]; }
          final int lb = ( bits >>> cnt ) & 0xf;
          cnt -= 4;
          if( lb > 0 ) {
            // Widens 4 bits to 8 by repeating the nibble: 0xF becomes 255 and 0x8 becomes 136.
            final int v    = ( lb << 4 ) + lb;
            // For example, a = 254 and v = 255 give aa = 253.
            final int aa   = ( a * v ) >>> 8;
            final int dbc  = argbs[ dp ];
            // Each channel becomes (dst*(256-aa) + src*aa)>>8; at most 255*256, so each lane still
            // fits in 16 bits.
            final int lt = ( dbc & 0x00ff00ff ) * ( 256 - aa );
            final int rt = rb * aa;
            final int dbs   = ( dbc & 0x0000ff00 ) * ( 256 - aa );
            final int rs = g * aa;
            // The mask keeps the high byte of each lane, then >>>8 moves red to bits 16-23 and
            // blue to bits 0-7. Green is taken from bits 16-23 back to 8-15.
            argbs[ dp ] = 0xff000000 | ( ( ( lt + rt ) & ~0x00ff00ff ) | ( ( ( dbs + rs ) & 0xff0000 ) ) ) >>> 8;
          }
        }
        dp += ex;
      }
    } else {
      // Partial path: a bitmap index is computed for each visible pixel from its glyph-local row
      // and column.
      for( int col, row = clip.top; row <= clip.bottom; row++ ) {
        int p = clip.left + row * width;
        for( col = clip.left; col <= clip.right; col++, p++ ) {
          int lb;
          // For index p, the int is p>>>3 and the shift is (7-(p&7))*4. For example, p = 10 reads
          // int 1 at shift 20.
          if( ( lb = ( bitmap[ p >>> 3 ] >>> ( ( 7 - ( p & 7 ) ) * 4 ) ) & 0xf ) > 0 ) {
            final int v = ( lb << 4 ) + lb;
            final int aa = ( a * v ) >>> 8;
            final int dbc = argbs[ dp ];
            final int lt = ( dbc & 0x00ff00ff ) * ( 256 - aa );
            final int rt = rb * aa;
            final int dbs = ( dbc & 0x0000ff00 ) * ( 256 - aa );
            final int rs = g * aa;
            argbs[ dp ] = 0xff000000 | ( ( ( lt + rt ) & ~0x00ff00ff ) | ( ( ( dbs + rs ) & 0xff0000 ) ) ) >>> 8;
          }
          // Advances for transparent pixels too, so canvas and bitmap positions stay aligned.
          dp++;
        }
        dp += ex;
      }
    }
  }

  /**
   * Reads an unsigned short code point, then signed bytes for advance and both offsets, then
   * unsigned width and height bytes, then the packed ints. A zero width or height reads no ints
   * and yields a glyph with a null bitmap.
   */
  public final static Glyph read(
    final DataInputStream dein
  ) throws IOException {
    final int codePoint    = dein.readUnsignedShort();
    // readByte is signed, so these three values range from -128 to 127.
    final int advanceWidth = dein.readByte();
    final int offsetX      = dein.readByte();
    final int offsetY      = dein.readByte();
    final int width        = dein.readByte() & 0xff;
    final int height       = dein.readByte() & 0xff;
    int[] bitmap = null;
    if( width > 0 && height > 0 ) {
      bitmap = new int[ ( width * height + 7 ) / 8 ];
      for( int i = 0; i < bitmap.length; i++ ) {
        bitmap[ i ] = dein.readInt();
      }
    }
    return new Glyph( codePoint, bitmap, width, height, advanceWidth, offsetX, offsetY );
  }

}
