package unnamed;

import java.io.InputStream;

public final class JpegDecoder2 {
  public static int naturalOrder(int index) {
    // Index is 1-based and so is the result: index 1 gives zigzag[0] + 1 = 1, index 3 gives
    // zigzag[2] + 1 = 9. Valid input is 1 to 96; 0 throws ArrayIndexOutOfBoundsException.
    return zigzag[index - 1] + 1;
  }

  // zigzag scan order, padded with 63 up to 96 entries
  public static final int[] zigzag = {
    0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5, 12, 19, 26, 33, 40,
    48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28, 35, 42, 49, 56, 57, 50, 43, 36,
    29, 22, 15, 23, 30, 37, 44, 51, 58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61,
    54, 47, 55, 62, 63,
    // padding
    63, 63, 63, 63, 63, 63, 63, 63,
    63, 63, 63, 63, 63, 63, 63, 63,
    63, 63, 63, 63, 63, 63, 63, 63,
    63, 63, 63, 63, 63, 63, 63, 63,
  };

  static {
    // position of each natural-order index in the zigzag order; built but not kept
    int[] zigzagIndex = {
      0, 1, 5, 6, 14, 15, 27, 28, 2, 4, 7, 13, 16, 26, 29, 42,
      3, 8, 12, 17, 25, 30, 41, 43, 9, 11, 18, 24, 31, 40, 44, 53,
      10, 19, 23, 32, 39, 45, 52, 54, 20, 22, 33, 38, 46, 51, 55, 60,
      21, 34, 37, 47, 50, 56, 59, 61, 35, 36, 48, 49, 57, 58, 62, 63,
    };
  }

  /**
   * The prefix is the second byte of a marker, compared as a signed byte through the casts.
   * Returns false for any marker not listed, leaving all state unchanged; a repeated marker
   * replaces the previously stored segment.
   */
  public final boolean handleSegment(byte prefix, byte[] seg) {
    switch (prefix) {
    case (byte) 0xE0:
      appSegment0 = seg;
      break;
    case (byte) 0xE1:
      appSegment1 = seg;
      break;
    case (byte) 0xE2:
      appSegment2 = seg;
      break;
    case (byte) 0xE3:
      appSegment3 = seg;
      break;
    case (byte) 0xE4:
      appSegment4 = seg;
      break;
    case (byte) 0xE5:
      appSegment5 = seg;
      break;
    case (byte) 0xE6:
      appSegment6 = seg;
      break;
    case (byte) 0xE7:
      appSegment7 = seg;
      break;
    case (byte) 0xE8:
      appSegment8 = seg;
      break;
    case (byte) 0xE9:
      appSegment9 = seg;
      break;
    case (byte) 0xEA:
      appSegment10 = seg;
      break;
    case (byte) 0xEB:
      appSegment11 = seg;
      break;
    case (byte) 0xEC:
      appSegment12 = seg;
      break;
    case (byte) 0xED:
      appSegment13 = seg;
      break;
    case (byte) 0xEE:
      appSegment14 = seg;
      break;
    case (byte) 0xEF:
      appSegment15 = seg;
      break;
    case (byte) 0xFE:
      loadComment(seg);
      break;
    case (byte) 0xC4:
      loadHuffmanTables(seg);
      break;
    case (byte) 0xC0:
      loadFrameHeader(seg);
      break;
    case (byte) 0xDA:
      loadScanHeader(seg);
      break;
    case (byte) 0xDB:
      loadQuantTables(seg);
      break;
    case (byte) 0xDD:
      loadRestartInterval(seg);
      break;
    default:
      return false;
    }

    return true;
  }

  /**
   * A later DQT for the same destination replaces that table, and dqtData keeps only the last
   * segment passed in.
   */
  private final void loadQuantTables(byte[] dqt) {
    dqtData = dqt;
    final int q = dqt.length;
    // each table is one precision/destination byte followed by 64 values
    for (int tableStart = 0; tableStart < q; tableStart += 64) {
      int precision = ByteUtil.readHighNibble(dqtData, tableStart);
      // Only a high nibble of 0 (8-bit values) is accepted; 16-bit tables would need 128 value
      // bytes and are rejected here.
      if (precision != 0) {
        throw new IllegalArgumentException("DQT: jpeg precision != 8-bit");
      }
      int destination = ByteUtil.readLowNibble(dqtData, tableStart);
      // Destinations 0 to 3 pass, matching the four quantTables slots.
      if (destination >= quantTables.length) {
        throw new IllegalArgumentException("DQT: Table destination out of range");
      }
      int dataStart = ++tableStart;
      if (dataStart + 64 > q) {
        throw new IllegalArgumentException("DQT: table truncated");
      }
      quantTables[destination] = new int[64];
      // Values are stored in the order they appear in the segment, with no reordering through
      // zigzag.
      copyUnsigned(dqt, dataStart, quantTables[destination], 0, 64);
    }
  }

  /**
   * A later DHT for the same destination and class overwrites the per-length arrays in place
   * inside huffmanTables.
   */
  private final void loadHuffmanTables(byte[] dht) {
    dhtData = dht;
    final int q = dhtData.length;
    int pos = 0;
    // read tables consecutive until we hit one that is out of the array
    while (pos < q) {
      int tableClass = ByteUtil.readHighNibble(dhtData, pos);
      int destination = ByteUtil.readLowNibble(dhtData, pos);
      ++pos;
      // only two table destinations are supported
      if (destination != 0 && destination != 1) {
        throw new IllegalArgumentException("DHT: Table destination not 0 or 1");
      }
      if (tableClass != 0 && tableClass != 1) {
        throw new IllegalArgumentException("DHT: Table class not 0 or 1");
      }
      // The array is indexed [destination][class] here, while SOS selectors are checked against
      // the first dimension only.
      int[][] huffmanTable = huffmanTables[destination][tableClass];

      // read sums while filling a 2d array with hufman data
      int huffmanStart = pos + 16;
      // The 16 count bytes must all be present before any code values are read.
      if (huffmanStart > q) {
        throw new IllegalArgumentException("DHT: table truncated");
      }
      // Index i is the code length, so slot 0 of each table is never filled. The check runs before
      // each copy, so a truncated table throws with the earlier lengths already replaced.
      for (int i = 1; i < 17; ++i) {
        int sum = dhtData[pos++] & 0xFF;
        if (huffmanStart + sum > q) {
          throw new IllegalArgumentException("DHT: table truncated");
        }
        huffmanTable[i] = new int[sum];
        copyUnsigned(dhtData, huffmanStart, huffmanTable[i], 0, sum);
        huffmanStart += sum;
      }
      // The next table starts right after the last code value; an empty segment loads nothing.
      pos = huffmanStart;
    }
    // huffmanTables is now loaded
  }

  private final void loadFrameHeader(byte[] sof) {
    sofData = sof;
    int pos = 0;
    // Six bytes cover precision, height, width and the component count.
    if (sofData.length < 6) {
      throw new IllegalArgumentException("SOF0: segment truncated");
    }
    precision = ByteUtil.readU8(sofData, pos++);
    if (precision != 8) {
      throw new IllegalArgumentException("SOF0: sample precision != 8");
    }
    height = ByteUtil.readU16(sofData, pos);
    pos += 2;
    width = ByteUtil.readU16(sofData, pos);
    pos += 2;
    // Width is not checked, so a width of 0 gives mcusPerRow 0.
    if (height < 1) {
      // DNL normally sets the height here, but not supported
      throw new IllegalArgumentException("SOF0: hight < 1 DNL not supported");
    }
    numComponents = ByteUtil.readU8(sofData, pos++);
    // Only three-component frames are accepted, which the subsampling classification below relies
    // on.
    if (numComponents != 3) {
      throw new IllegalArgumentException("SOF0: numComponents != 3");
    }
    // Each component takes 3 bytes: id, sampling nibbles, table id.
    if (sofData.length < pos + numComponents * 3) {
      throw new IllegalArgumentException("SOF0: segment truncated");
    }
    components = new int[numComponents][];

    int maxH = 1;
    int maxV = 1;
    for (int i = 0; i < numComponents; i++) {
      // First byte is id, which we ignore
      int horizontalSampling = ByteUtil.readHighNibble(sofData, pos + 1);
      int verticalSampling = ByteUtil.readLowNibble(sofData, pos + 1);
      if (horizontalSampling < 1 || verticalSampling < 1) {
        throw new IllegalArgumentException("SOF0: sampling factor < 1");
      }

      if (horizontalSampling > maxH) {
        maxH = horizontalSampling;
      }
      if (verticalSampling > maxV) {
        maxV = verticalSampling;
      }

      pos += 3;
    }

    maxHSampling = maxH;
    maxVSampling = maxV;

    // For example, width 100 with maxH 2 gives ceil(100 / 16) = 7 MCUs per row.
    mcusPerRow = (int) Math.ceil((double) width / (maxHSampling * 8));
    // Computed but not stored.
    int mcusPerColumn = (int) Math.ceil((double) height
      / (maxVSampling * 8));

    // Rewinds to the first component entry so the second pass reads the same bytes again.
    pos -= numComponents * 3;

    // A later SOF0 starts the count and the layout afresh.
    totalBlocks = 0;
    subsampling = 0;
    for (int i = 0; i < numComponents; i++) {
      components[i] = new int[5];
      components[i][0] = ByteUtil.readU8(sofData, pos);
      pos++;
      components[i][1] = ByteUtil.readHighNibble(sofData, pos); // horizontal sampling
      components[i][2] = ByteUtil.readLowNibble(sofData, pos); // vertical sampling
      pos++;
      components[i][3] = ByteUtil.readU8(sofData, pos++); // quantisation table id
      if (components[i][3] >= quantTables.length) {
        throw new IllegalArgumentException("SOF0: quantisation table id out of range");
      }
      components[i][4] = components[i][2] * components[i][1]; // total amt of blocks for this component and therefor mcu
      totalBlocks += components[i][4];
    }
    int k = 0;
    blockComponents = new int[totalBlocks];
    // Lists each block of one MCU in component order; with Y at 2x2 and one block each for Cb and
    // Cr this is 0,0,0,0,1,2.
    for (int i = 0; i < numComponents; i++) {
      for (int j = 0; j < components[i][4]; j++) {
        blockComponents[k++] = i;
      }
    }

    // classify the sampling layout (Y factors, with one block each for Cb and Cr)
    if (components[0][1] == 2 && components[0][2] == 2 && components[1][4] == 1
      && components[2][4] == 1) {
      subsampling = 1; // Y H2V2
    } else if (components[0][1] == 2 && components[0][2] == 1
      && components[1][4] == 1 && components[2][4] == 1) {
      subsampling = 2; // Y H2V1
    } else if (components[0][1] == 1 && components[0][2] == 2
      && components[1][4] == 1 && components[2][4] == 1) {
      subsampling = 3; // Y H1V2
    } else if (components[0][4] == 1 && components[1][4] == 1
      && components[2][4] == 1) {
      subsampling = 4; // Y H1V1
    }
  }

  private final void loadScanHeader(byte[] sos) {
    sosData = sos;
    int pos = 0;
    int numScanComponents = ByteUtil.readU8(sosData, pos++);
    if (numScanComponents != 3) {
      throw new IllegalArgumentException("SOS: numComponents != 3");
    }
    if (sosData.length < pos + numScanComponents * 2) {
      throw new IllegalArgumentException("SOS: segment truncated");
    }
    scanComponents = new int[numScanComponents][];
    for (int scannedComponentIx = 0; scannedComponentIx < numScanComponents; ++scannedComponentIx) {
      scanComponents[scannedComponentIx] = new int[] {
        // component id, then the high and low nibble of the table selector byte
        ByteUtil.readU8(sosData, pos++), ByteUtil.readHighNibble(sosData, pos), ByteUtil.readLowNibble(sosData, pos++)
      };
      // Both nibbles must be 0 or 1, because huffmanTables has two entries in its first dimension.
      if (scanComponents[scannedComponentIx][1] >= huffmanTables.length
        || scanComponents[scannedComponentIx][2] >= huffmanTables.length) {
        throw new IllegalArgumentException("SOS: Table selector not 0 or 1");
      }
    }

  }

  private final void loadComment(byte[] comData) {
    commentData = comData;
    int len = commentData.length;
    // Uses the platform default charset; the decoded string is not kept.
    String comment = new String(commentData, 0, len);
  }

  /**
   * Reads the restart interval from a DRI segment.
   */
  private final void loadRestartInterval(byte[] segment) {
    driData = segment;
    // Needs at least two bytes; a shorter segment throws ArrayIndexOutOfBoundsException.
    restartInterval = ByteUtil.readU16(driData, 0);
  }

  /**
   * Byte data takes precedence: when data is non-null the stream is dropped and offset applies
   * only to data.
   */
  public final void setInput(final InputStream stream, final byte[] data, final int offset) {
    inputStream = null;
    entropyData = null;
    if (data != null) {
      entropyData = data;
      this.offset = offset;
    } else {
      this.inputStream = stream;
    }
  }

  // Returns the quantisation table with the given id
  public final int[] getQuantTable(final int componentIndex) {
    return quantTables[componentIndex];
  }

  // gets the component id that a block with a given index (also is the index you get) belongs to
  public final int getBlockComponent(final int blockIndex) {
    // The modulo wraps any running block count into one MCU; it throws ArithmeticException before
    // a frame header has set totalBlocks.
    return blockComponents[blockIndex % totalBlocks];
  }

  // MCU width in pixels
  public final int getMcuWidth() {
    return maxHSampling * 8;
  }

  // MCU height in pixels
  public final int getMcuHeight() {
    return maxVSampling * 8;
  }

  // quantisation tables by id, and Huffman tables by [destination][class][code length]
  public int[][] quantTables = new int[4][];
  /**
   * [destination][class][code length 1..16] holds that length's code values.
   */
  public final int[][][][] huffmanTables = new int[2][2][17][];

  public int precision;
  public int height;
  public int width;
  public int numComponents;
  // contains data about the components, such as
  // id, Horizontal Sampling, Vertical Sampling, Quantization Table ID, Total Component Samples (horizontal * vertical)
  public int[][] components;
  // 0 when the sampling layout matches none of the known ones
  public int subsampling = 0;
  // per scanned component: id and the two table selector nibbles
  public int[][] scanComponents;
  public int restartInterval = -1; // -1 until a DRI segment is read
  // largest horizontal and vertical sampling factors
  public int maxHSampling;
  public int maxVSampling;
  public int totalBlocks;
  // number of MCUs per image row
  public int mcusPerRow;
  // Maps each block with it's corresponding component id
  private int[] blockComponents;

  public byte[] sofData, sosData, commentData, driData;
  public byte[] dqtData; // Quant data
  public byte[] dhtData; // Huffman data
  public byte[] appSegment0, appSegment1, appSegment2, appSegment3, appSegment4, appSegment5, appSegment6, appSegment7,
    appSegment8, appSegment9, appSegment10, appSegment11, appSegment12, appSegment13, appSegment14, appSegment15;
  public InputStream inputStream;
  public byte[] entropyData;
  public int offset;

  @Override
  public final String toString() {
    String lineBreak = "\n";
    String info = "Jpeg" + lineBreak;
    info += lineBreak + "DQT: " + dqtData;
    info += lineBreak + "DHT: " + dhtData;
    info += lineBreak + "SOF: " + sofData;
    info += lineBreak + "SOS: " + sosData;
    info += lineBreak + "COM: " + commentData;
    info += lineBreak + "DRI: " + driData;
    info += lineBreak + "APP 0: " + appSegment0 + " 1 " + appSegment1 + " 2 " + appSegment2 + " 3 " + appSegment3
      + " 4 " + appSegment4 + " 5 " + appSegment5 + " 6 " + appSegment6 + " 7 " + appSegment7
      + " 8 " + appSegment8 + " 9 " + appSegment9 + " A " + appSegment10 + " B " + appSegment11 + " C " + appSegment12
      + " D " + appSegment13 + " E " + appSegment14 + " F " + appSegment15;
    info += lineBreak + "Entropy stream: " + inputStream + " data: " + entropyData + " offset " + offset;
    return info;
  }

  private static void copyUnsigned(byte[] input, int inputStart, int[] output, int outputStart, int count) {
    int inputEnd = inputStart + count;
    int inputIndex = inputStart;
    int outputIndex = outputStart;
    while (inputIndex < inputEnd) {
      // The mask turns signed bytes into values from 0 to 255.
      output[outputIndex++] = ((int) input[inputIndex++]) & 255;
    }
  }

}
