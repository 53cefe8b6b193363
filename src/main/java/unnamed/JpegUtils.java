/*
 * Searches JPEG data for the SOF0 marker by skipping whole segments. It also runs a TileRenderer
 * decode, turning any failure into an IllegalArgumentException.
 */
package unnamed;

public final class JpegUtils
{
  /* Returns the offset of the SOF0 marker (0xFF 0xC0), or -1 if there is none. */
  public static int findJpegSegment(byte[] image, int offset, int len)
  { int j = offset + 2;
    int k = image.length;

    int start = -1;

    while(j < k)
    { if(image[j++] == (byte) 0xFF && j < k)
      { if(image[j++] == (byte) 0xC0)
        { start = j - 2;
          break;
        }
        else if(j + 1 < k)
          j += (((int) image[j]) & 0xFF) << 8 | (((int) image[j + 1]) & 0xFF);
      }
    }

    return start;
  }


  public static void decodeJpeg(JpegDecoder decoder, Rect input, Surface output, Rect subImage, int property)
  { try
    { TileRenderer renderer = new TileRenderer(null);
      renderer.configure(decoder, input, output, subImage, property);

      // Spins until isReady returns false.
      while(renderer.isReady())
      { }

      if(renderer.getError() != null)
        throw renderer.getError();
    }
    catch(Throwable e)
    { throw new IllegalArgumentException("Error decoding jpeg");
    }
  }
}
