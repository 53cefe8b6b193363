package unnamed;

/**
 * Reads the width and height of a JPEG image from its SOF0 segment.
 */
public final class JpegSofReader {

  /**
   * Method readWidth extracts width of jpeg image.
   *
   * @param data Image data.
   * @param start Start position.
   * @return Width, or -1 if no SOF0 segment is found.
   */
  public static int readWidth(final byte[] data, final int start) {
    int pos;
    // pos is the 0xFF of the marker; the width lies 7 bytes later, after the 2 marker bytes, 2
    // length bytes, precision and height.
    if ((pos = findMarker(data, start, (byte) 0xC0)) >= 0 && pos + 3 + 4 + 1 < data.length) {
      return ByteReader.readU16(data, pos + 3 + 4); // past marker, length, precision and height
    }

    return -1;
  }

  /**
   * Method readHeight extracts height of jpeg image.
   *
   * @param data Image data.
   * @param start Start position
   * @return Height, or -1 if no SOF0 segment is found.
   */
  public static int readHeight(final byte[] data, final int start) {
    int pos;
    if ((pos = findMarker(data, start, (byte) 0xC0)) >= 0 && pos + 3 + 2 + 1 < data.length) {
      return ByteReader.readU16(data, pos + 3 + 2); // past marker, length and precision
    }
    return -1;
  }

  /**
   * Method findMarker finds the given segment marker.
   *
   * @param data Jpeg binary data
   * @param start Start position
   * @param marker Segment marker
   * @return Segment position or -1 if search is unsuccessful.
   */
  private static int findMarker(byte[] data, int start, byte marker) {
    // Skips the two SOI bytes at the start; start must therefore point at the SOI.
    int pos = start + 2;
    int length = data.length;

    if (length < start + 2 || start < 0) {
      return -1;
    }

    // FFD8 SOI Start Of Image at start
    if (!(data[start] == (byte) 0xFF && data[start + 1] == (byte) 0xD8)) {
      return -1;
    }

    while (pos < length) {
      // Bytes that are not 0xFF are skipped one at a time until a marker prefix is found.
      if (data[pos++] == (byte) 0xFF) {
        if (pos >= length) {
          return -1;
        }
        if (data[pos++] == marker) {
          return pos - 2;
        }

        if (pos + 1 >= length) {
          return -1;
        }
        // Jumps by the segment length read from the two bytes after the marker, which lands on the
        // next marker. Entropy-coded data after SOS is then scanned byte by byte.
        pos += ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
      }
    }

    return -1;
  }
}
