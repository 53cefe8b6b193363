/*
 * Decodes the Huffman-coded coefficients of sequential JPEG scan data one 8×8 block at a time,
 * dequantizing them into zigzag-mapped slots of a caller array. setFrame binds a JpegDecoder,
 * turns its DC and AC code lists into two-level lookups indexed by 16 bits and starts reading at
 * the scan offset. Each decodeBlock call consumes one block for the current component, advances
 * blockIndex and asks the frame which component comes next. Bits sit MSB-first in a 32-bit buffer
 * refilled a byte at a time. At each restart count, the reader jumps to the position checkMarker
 * saved and clears the DC predictors.
 */
package unnamed;

public final class JpegBlockDecoder {
  public JpegDecoder frame;
  public byte[] data;
  public int position;
  /**
   * Indexed by table id, then 0 for DC or 1 for AC, then the top and second bytes of bitBuffer.
   * Each entry packs code length << 8 with the decoded symbol.
   */
  private int[][][][] huffmanTables;
  private int[] dcPredictors = new int[4];
  private int bitBuffer;
  /**
   * Counts the empty low-order bits of bitBuffer: 32 means empty. Refills stop once fewer than 8
   * bits are free, leaving at least 25 valid bits for the next 16-bit lookup.
   */
  private int bitCount = 32;
  public int blockIndex;
  public int component;
  /**
   * Stays -1 when the frame has no restart interval, so blockIndex never matches it.
   */
  public int restartBlock = -1;
  public int restartPosition;

  public final void setFrame(JpegDecoder frame) {
    this.frame = frame;
    if (frame.restartInterval > 0) {
      // Counted in blocks, not MCUs: 6 blocks per MCU with an interval of 4 gives a restart after
      // block 24.
      this.restartBlock = frame.blocksPerMcu * frame.restartInterval;
    }
    buildHuffmanTables();
    // Runs last because it resets the bit state and predictors and starts reading from the frame's
    // scan offset.
    setSource(frame.jpegBytes, frame.scanDataOffset);
  }

  public final void setSource(byte[] data, int pos) {
    this.data = data;
    this.position = pos;
    this.bitCount = 32;
    this.dcPredictors[3] = this.dcPredictors[2] = this.dcPredictors[1] = this.dcPredictors[0] = 0;
    this.component = 0;
    this.blockIndex = 0;
    this.bitBuffer = 0;
    while (bitCount >= 8 && position < data.length) {
      bitCount -= 8;
      bitBuffer |= (0xff & data[position++]) << bitCount;
      // After a 0xFF byte the following byte is skipped; unlike the refills in decodeBlock, this
      // one records no restart position.
      if ((bitBuffer >>> bitCount & 0xff) == 255) {
        ++position;
      }
    }
  }

  /**
   * Uses a null output and size 0, so only the bits, DC predictors and block counters advance.
   */
  public final void skipBlocks(int count) {
    for (int i = 0; i < count; ++i) {
      decodeBlock((int[]) null, 0);
    }
  }

  /**
   * blockSize is how many zigzag coefficients are stored; coefficients from blockSize to 63 are
   * still read so the bit position stays correct.
   */
  public final void decodeBlock(int[] out, int blockSize) {
    int k = 1;
    int[] quant = frame.getQuantTable(frame.components[component][3]);
    int[][][] dcTables = huffmanTables[frame.scanComponents[component][1]];
    // The DC entry's high part is the code length to drop, and its low byte is the bit count of
    // the difference that follows.
    int entry = dcTables[0][bitBuffer >>> 24][0xff & bitBuffer >>> 16];
    int len = entry >>> 8;
    bitBuffer = bitBuffer << len;
    bitCount += len;
    while (bitCount >= 8 && position < data.length) {
      bitCount -= 8;
      bitBuffer |= (0xff & data[position++]) << bitCount;
      if ((bitBuffer >>> bitCount & 0xff) == 255) {
        checkMarker();
        ++position;
      }
    }
    entry &= 255;
    int val;
    // Size 0 is handled apart because Java masks a shift by 32 to a shift by 0, which would yield
    // the whole buffer.
    if (entry == 0) {
      val = 0;
    } else {
      // Sign-extends the next entry bits. With 3 bits 101, bitBuffer>>29 is -3, the added term is
      // 0, and -3 ^ -8 gives 5. With 010, it is (2+1) ^ -8, which gives -5.
      val = -1 << entry ^ (~bitBuffer >>> 31) + (bitBuffer >> 32 - entry);
    }
    bitBuffer <<= entry;
    bitCount += entry;
    while (bitCount >= 8 && position < data.length) {
      bitCount -= 8;
      bitBuffer |= (0xff & data[position++]) << bitCount;
      if ((bitBuffer >>> bitCount & 0xff) == 255) {
        checkMarker();
        ++position;
      }
    }
    // dcDiff is the predictor plus the decoded difference and becomes this component's new
    // predictor, even when nothing is stored.
    int dcDiff = val + dcPredictors[component];
    dcPredictors[component] = dcDiff;
    if (blockSize > 0) {
      out[0] = dcDiff * quant[0];
      // Cleared first because only the coded nonzero coefficients are written later.
      int endPos = JpegDecoder.zigzagAt(blockSize);
      for (int i = 1; i < endPos; ++i) {
        out[i] = 0;
      }
    }
    int[][] acTable = huffmanTables[frame.scanComponents[component][2]][1];
    while (k < blockSize) {
      entry = acTable[bitBuffer >>> 24][0xff & bitBuffer >>> 16];
      bitBuffer = bitBuffer << (entry >>> 8);
      bitCount = bitCount + (entry >>> 8);
      while (bitCount >= 8 && position < data.length) {
        bitCount -= 8;
        bitBuffer |= (0xff & data[position++]) << bitCount;
        if ((bitBuffer >>> bitCount & 0xff) == 255) {
          checkMarker();
          ++position;
        }
      }
      // Size 0 with run 0 ends the block; any other run with size 0 skips 16 zero coefficients.
      if ((entry & 15) == 0) {
        if ((entry & 240) == 0) {
          k = 64;
        } else {
          k += 16;
        }
        continue;
      }
      k += (entry & 240) >>> 4;
      entry &= 15;
      if (k < blockSize) {
        // quant is indexed by the zigzag position k, while the output slot comes from
        // ZIGZAG_ORDER[k].
        out[JpegDecoder.ZIGZAG_ORDER[k]] = (-1 << entry ^ (~bitBuffer >>> 31)
            + (bitBuffer >> 32 - entry))
            * quant[k];
      }
      bitBuffer <<= entry;
      bitCount += entry;
      while (bitCount >= 8 && position < data.length) {
        bitCount -= 8;
        bitBuffer |= (0xff & data[position++]) << bitCount;
        if ((bitBuffer >>> bitCount & 0xff) == 255) {
          checkMarker();
          ++position;
        }
      }
      ++k;
    }
    // Coefficients past blockSize are decoded only to consume their bits; their values are
    // discarded.
    while (k < 64) {
      entry = acTable[bitBuffer >>> 24][0xff & bitBuffer >>> 16];
      bitBuffer = bitBuffer << (entry >>> 8);
      bitCount = bitCount + (entry >>> 8);
      while (bitCount >= 8 && position < data.length) {
        bitCount -= 8;
        bitBuffer |= (0xff & data[position++]) << bitCount;
        if ((bitBuffer >>> bitCount & 0xff) == 255) {
          checkMarker();
          ++position;
        }
      }
      if ((entry & 15) == 0) {
        if ((entry & 240) == 0) {
          k = 64;
        } else {
          k += 16;
        }
        continue;
      }
      k += (entry & 240) >>> 4;
      entry &= 15;
      bitBuffer <<= entry;
      bitCount += entry;
      while (bitCount >= 8 && position < data.length) {
        bitCount -= 8;
        bitBuffer = bitBuffer | (0xff & data[position++]) << bitCount;
        if ((bitBuffer >>> bitCount & 0xff) == 255) {
          checkMarker();
          ++position;
        }
      }
      ++k;
    }
    ++blockIndex;
    component = frame.getBlockComponent(blockIndex);
    // On reaching the restart count, reading resumes at restartPosition with an empty buffer and
    // zeroed predictors, then the next restart point is scheduled the same interval later.
    if (blockIndex == restartBlock) {
      position = restartPosition;
      bitCount = 32;
      bitBuffer = 0;
      dcPredictors[3] = dcPredictors[2] = dcPredictors[1] = dcPredictors[0] = 0;
      while (bitCount >= 8 && position < data.length) {
        bitCount -= 8;
        bitBuffer |= (0xff & data[position++]) << bitCount;
        if ((bitBuffer >>> bitCount & 0xff) == 255) {
          ++position;
        }
      }
      restartBlock = blockIndex + frame.restartInterval * frame.blocksPerMcu;
    }
  }

  // remembers where scanning resumes after a 0xD0-0xDF marker byte
  private void checkMarker() {
    // A byte is sign-extended, so 0xD0 to 0xDF become ints whose unsigned shift by 4 is exactly
    // 268435453. position points just past the 0xFF, so restartPosition is the byte after the
    // marker.
    if (data[position] >>> 4 == 268435453) {
      restartPosition = position + 1;
    }
  }

  private void buildHuffmanTables() {
    // Only tables 0 and 1 are built, each only when the frame defined its DC table; each slot
    // holds the DC lookup at index 0 and the AC lookup at index 1.
    huffmanTables = new int[frame.huffmanTables.length][2][][];
    if (frame.huffmanTables[0][0][1] != null) {
      huffmanTables[0][0] = buildLookup(frame.huffmanTables[0][0]);
      huffmanTables[0][1] = buildLookup(frame.huffmanTables[0][1]);
    }
    if (frame.huffmanTables[1][0][1] != null) {
      huffmanTables[1][0] = buildLookup(frame.huffmanTables[1][0]);
      huffmanTables[1][1] = buildLookup(frame.huffmanTables[1][1]);
    }
  }

  /**
   * codes[i] lists the symbols whose codes are i bits long, for i from 1 to 16, and codes are
   * assigned in canonical order. For example, codes[2] holding A and B fills indices 0 to 16383
   * with A and everything from 16384 to 65535 with B.
   */
  private int[][] buildLookup(int[][] codes) {
    int[][] table = new int[256][];
    int k = 0;
    int value = 0;
    int base = 0;
    int code = 0;
    for (int i = 1; i <= 16; ++i) {
      for (int j = 0; j < codes[i].length; ++j) {
        int end = base << 16 - i;
        // Each symbol's range is written once the next code's start is known; the first call's
        // range of 0 to -1 is ignored by fillLookup.
        fillLookup(table, code, end + -1, value);
        code = end;
        value = (i << 8) | codes[i][j];
        ++base;
      }
      base <<= 1;
    }
    // Indices past the last code are filled with the last symbol.
    fillLookup(table, code, 65535, value);
    return table;
  }

  /**
   * The 16-bit start and end are inclusive; the high byte picks the row and the low byte the
   * column.
   */
  private static void fillLookup(int[][] table, int start, int end, int value) {
    int startRow = start >> 8;
    int endRow = end >> 8;
    int startCol = start & 255;
    int endCol = end & 255;
    int[] row = table[startRow];
    if (end < 0) {
      return;
    }
    if (row == null) {
      row = new int[256];
    }
    if (startRow == endRow) {
      ByteUtil.fillRange(value, startCol, endCol, row);
      table[startRow] = row;
      return;
    }
    if (startCol > 0) {
      ByteUtil.fillRange(value, startCol, 255, row);
      ++startRow;
    }
    if (startRow < endRow) {
      // Rows lying wholly inside the range all point at this one filled array rather than separate
      // copies.
      row = new int[256];
      ByteUtil.fillRange(value, 0, 255, row);
      while (startRow < endRow) {
        table[startRow++] = row;
      }
    }
    if (endCol < 255) {
      row = new int[256];
      ByteUtil.fillRange(value, 0, endCol, row);
    }
    table[endRow] = row;
  }
}
