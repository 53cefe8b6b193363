/*
 * Decodes baseline JPEG Huffman-coded scan data one block at a time. initialize must run first: it
 * builds lookups from the frame's code lists, fills an 80 KB buffer from the entropy stream and
 * primes a 32-bit bit buffer. Each decodeBlock call then reads one block, dequantizes the wanted
 * coefficients into natural order and updates the DC predictor before moving to the next
 * component. At the end of each restart interval it jumps to the data after the marker.
 */
package unnamed;

public final class ScanDecoder {
    private JpegDecoder frame;
    private byte[] buffer;
    private int position;
    private int[] dcPredictions = new int[4];
    /**
     * Holds pending bits, left-aligned. bitsLeft counts the empty low bits, so 32 means empty, and
     * each refill loop adds whole bytes while at least 8 bits are free.
     */
    private int bitBuffer;
    private int bitsLeft = 32;
    private int componentIndex;
    private int blocksDecoded;
    /**
     * Block count at which the next restart interval ends, or -1 when the frame has none.
     */
    private int restartBlock = -1;
    /**
     * Buffer index just past the last restart-style marker that handleMarker saw.
     */
    private int resumePosition;
    /**
     * Indexed as [table id][0 for DC, 1 for AC][top byte][next byte] of the bit buffer. Each entry
     * is code length << 8 | symbol.
     */
    private int[][][][] huffmanTables;

    public void initialize(JpegDecoder jpeg) {
        frame = jpeg;

        if (frame.getRestartInterval() > 0) {
            this.restartBlock = frame.getRestartInterval() * frame.getBlockCount();
        }

        huffmanTables = new int[frame.huffmanTables.length][2][][];
        // new int[n][2][] already creates each inner pair, so these checks pass whenever the frame
        // has that many tables. Only ids 0 and 1 get lookups.
        if (huffmanTables[0] != null) {
            huffmanTables[0][0] = buildHuffmanTable(frame.huffmanTables[0][0]);
            huffmanTables[0][1] = buildHuffmanTable(frame.huffmanTables[0][1]);
        }
        if (huffmanTables[1] != null) {
            huffmanTables[1][0] = buildHuffmanTable(frame.huffmanTables[1][0]);
            huffmanTables[1][1] = buildHuffmanTable(frame.huffmanTables[1][1]);
        }

        buffer = new byte[81920];

        fillBuffer();
        position = 0;

        bitsLeft = 32;
        dcPredictions[0] = dcPredictions[1] = dcPredictions[2] = dcPredictions[3] = 0;
        componentIndex = blocksDecoded = 0;

        bitBuffer = 0;
        while (bitsLeft >= 8) {
            int in;
            if ((in = 0xFF & buffer[position++]) != 0xFF) {
                bitBuffer |= in << (bitsLeft -= 8);
            } else {
                handleMarker();
            }
        }
    }

    // handles the byte following a 0xFF in the entropy-coded data
    private void handleMarker() {
        byte marker = buffer[position];
        switch (marker) {
            case 0:
                // stuffed zero: the 0xFF is a data byte
                bitBuffer |= 0xFF << (bitsLeft -= 8);
                position++;
                return;
            // End of image: step back to the 0xFF and report no free bits. Every later refill then
            // meets this marker again, and only zero bits enter.
            case -39:
                position--;
                bitsLeft = 0;
                return;
            case -128:
                // end-of-buffer sentinel written by fillBuffer
                fillBuffer();
                return;
        }

        int m;
        // A byte that keeps 0xD0 under mask 0xD0 and has a low nibble of 0 to 7, which covers RST0
        // to RST7. Its resume point is recorded and the byte is skipped without adding bits;
        // decodeBlock jumps there when the interval ends.
        if (((m = 0xFF & marker) & 0xd0) == 208 && (m & 0xf) <= 7) {
            resumePosition = position + 1;
            position++;
            return;
        }
    }

    /**
     * Reads until the buffer is full to within 16 bytes or the stream ends, swallows exceptions,
     * and rewinds position to 0.
     */
    private void fillBuffer() {
        try {
            int total = 0;
            int len = 0;
            int cap = buffer.length - 16;

            while (cap - total > 0 && (len = frame.getEntropyStream().read(
                    buffer, total, cap - total)) != -1) {
                total += len;
            }

            if (total > 0) {
                // never end the buffer in the middle of a 0xFF escape
                while (buffer[total - 1] == -1 && (len = frame.getEntropyStream().read()) >= 0) {
                    buffer[total++] = (byte)len;
                }
                // Appends 0xFF 0x80, which handleMarker takes as the signal to refill. Nothing is
                // appended when no bytes were read.
                buffer[total++] = -1;
                buffer[total++] = -128;
            }
        } catch (Exception e) {
        }

        position = 0;
    }

    /**
     * A limit of 0 writes nothing to the array, so null is accepted. The bits are still consumed
     * and the DC predictor still updated.
     */
    public void skipBlocks(int blockCount) {
        for (int i = 0; i < blockCount; i++) {
            decodeBlock(null, 0);
        }
    }

    /**
     * codeLengths[i] lists the symbols whose codes are i bits long, and index 0 is unused. Codes
     * are assigned canonically and widened to 16 bits. Each code's start up to just before the
     * next code's start maps to that code's entry. For a first symbol of length 2, c is 0 and the
     * empty range 0..-1 is skipped; the next code, 1, starts at 0x4000, so 0..0x3FFF maps to
     * (2<<8)|symbol.
     */
    private int[][] buildHuffmanTable(int[][] codeLengths) {
        int code = 0;

        int lastValue = 0;
        int lastCode = 0;
        int[][] table = new int[256][];
        for (int i = 1; i <= 16; i++) {
            for (int j = 0; j < codeLengths[i].length; j++) {
                int c = code << (16 - i);
                fillTableRange(table, lastCode, c - 1, lastValue);

                lastCode = c;
                lastValue = (i << 8) | codeLengths[i][j];
                code++;
            }
            code <<= 1;
        }

        // Everything after the last code's start maps to the last entry.
        fillTableRange(table, lastCode, 65535, lastValue);
        return table;
    }

    /**
     * Fills codes from startCode to endCode, inclusive, split by high byte into 256-entry buckets,
     * and high bytes lying wholly inside the range share one bucket. For 0x4000 to 0x7FFF the
     * start byte is 0 and the end byte 255, so one full bucket serves 0x40 through 0x7F.
     */
    private static void fillTableRange(
            int[][] table, int startCode, int endCode, int value) {
        int firstByteInd = startCode >> 8;
        int lastByteInd = endCode >> 8;
        int startByteInd = startCode & 255;
        int endByteInd = endCode & 255;

        int[] bucket = table[firstByteInd];

        if (endCode < 0) {
            return;
        }

        if (bucket == null) {
            bucket = new int[256];
        }

        if (firstByteInd == lastByteInd) {
            ByteUtils.fillRange(value, startByteInd, endByteInd, bucket);
            table[firstByteInd] = bucket;
            return;
        }

        if (startByteInd > 0) {
            ByteUtils.fillRange(value, startByteInd, 255, bucket);
            firstByteInd++;
        }

        if (firstByteInd < lastByteInd || endByteInd == 255) {
            bucket = new int[256];
            ByteUtils.fillRange(value, 0, 255, bucket);

            while (firstByteInd < lastByteInd) {
                table[firstByteInd++] = bucket;
            }
        }

        if (endByteInd < 255) {
            bucket = new int[256];
            ByteUtils.fillRange(value, 0, endByteInd, bucket);
        }
        table[lastByteInd] = bucket;
    }

    /**
     * limit is how many coefficients, counted in zigzag order, are stored into multipliers in
     * natural order; later ones are decoded and dropped. When limit is positive, entry 0 gets the
     * DC value and entries 1 up to zigzagPosition(limit) are cleared first.
     */
    public void decodeBlock(int[] multipliers, int limit) {
        int i = 1;
        int[] qtables = frame.getQuantTable(frame.components[componentIndex][3]);
        int temp0, temp1;
        int t;
        int j;

        int symbol = huffmanTables[frame.scanComponents[componentIndex][1]][0][bitBuffer >>> 24][(255 & (bitBuffer >>> 16))];
        // The entry's upper bits give the code length, which is shifted out; the refill loop below
        // then fills the freed bits.
        bitBuffer <<= (symbol >>> 8);
        bitsLeft += (symbol >>> 8);
        while (bitsLeft >= 8) {
            int in;
            if ((in = 0xFF & buffer[position++]) != 0xFF) {
                bitBuffer |= in << (bitsLeft -= 8);
            } else {
                handleMarker();
            }
        }
        // The low byte is the size s of the difference, and a value whose top bit is 0 is
        // negative. For s=3, bits 010 give 2 + (-8 + 1) = -5 and bits 110 give 6.
        temp1 = symbol & 255;
        if (temp1 == 0) {
            temp0 = 0;
        } else {
            int value = bitBuffer >>> (32 - temp1);
            temp0 = value < (1 << (temp1 - 1)) ? value + (((-1) << temp1) + 1) : value;
        }
        bitBuffer <<= temp1;
        bitsLeft += temp1;
        while (bitsLeft >= 8) {
            int in;
            if ((in = 0xFF & buffer[position++]) != 0xFF) {
                bitBuffer |= in << (bitsLeft -= 8);
            } else {
                handleMarker();
            }
        }

        // The difference is added to this component's predictor even when limit is 0, so later
        // blocks still come out right.
        temp0 = dcPredictions[componentIndex] += temp0;
        if (limit > 0) {
            multipliers[0] = temp0 * qtables[0];

            for (t = JpegDecoder.zigzagPosition(limit), j = 1; j < t; j++) {
                multipliers[j] = 0;
            }
        }
        int[][] huffman = huffmanTables[frame.scanComponents[componentIndex][2]][1];
        while (i < limit) {
            symbol = huffman[bitBuffer >>> 24][(255 & (bitBuffer >>> 16))];
            bitBuffer <<= (symbol >>> 8);
            bitsLeft += (symbol >>> 8);
            while (bitsLeft >= 8) {
                int in;
                if ((in = 0xFF & buffer[position++]) != 0xFF) {
                    bitBuffer |= in << (bitsLeft -= 8);
                } else {
                    handleMarker();
                }
            }

            // AC symbol: the high nibble is the zero run and the low nibble the size. Size 0 with
            // run 0 ends the block; any other size-0 symbol skips 16 positions.
            if ((symbol & 15) == 0) {
                if ((symbol & 0xf0) == 0) {
                    i = 64;
                    continue;
                }

                i += 16;
            } else {
                i += ((symbol & 240) >>> 4);
                t = symbol & 15;
                temp0 = t == 0 ? 0 : bitBuffer >>> (32 - t);
                temp0 = temp0 < (1 << (t - 1)) ? temp0 + ((-1 << t) + 1) : temp0;
                // A run can push i past 63, and such a value is consumed but not stored. The
                // quantizer is indexed in zigzag order.
                if (i < 64) {
                    multipliers[JpegDecoder.zigzag[i]] = temp0 * qtables[i];
                }
                bitBuffer <<= t;
                bitsLeft += t;
                while (bitsLeft >= 8) {
                    int in;
                    if ((in = 0xFF & buffer[position++]) != 0xFF) {
                        bitBuffer |= in << (bitsLeft -= 8);
                    } else {
                        handleMarker();
                    }
                }
                i++;
            }
        }
        // skip the remaining coefficients beyond the requested limit
        while (i < 64) {
            symbol = huffman[bitBuffer >>> 24][(255 & (bitBuffer >>> 16))];
            bitBuffer <<= (symbol >>> 8);
            bitsLeft += (symbol >>> 8);
            while (bitsLeft >= 8) {
                int in;
                if ((in = 0xFF & buffer[position++]) != 0xFF) {
                    bitBuffer |= in << (bitsLeft -= 8);
                } else {
                    handleMarker();
                }
            }
            if ((symbol & 15) == 0) {
                if ((symbol & 0xf0) == 0) {
                    break;
                }

                i += 16;
            } else {
                i += ((symbol & 240) >>> 4);
                bitBuffer <<= (t = symbol & 15);
                bitsLeft += t;
                while (bitsLeft >= 8) {
                    int in;
                    if ((in = 0xFF & buffer[position++]) != 0xFF) {
                        bitBuffer |= in << (bitsLeft -= 8);
                    } else {
                        handleMarker();
                    }
                }
                i++;
            }
        }
        blocksDecoded++;
        // The next block's component comes from the frame's block order.
        componentIndex = frame.getBlockComponent(blocksDecoded);
        // At the end of an interval, jump past the restart marker and drop any padding bits. Then
        // reset every DC predictor, refill, and schedule the next boundary.
        if (blocksDecoded == restartBlock) {
            position = resumePosition;

            bitsLeft = 32;
            bitBuffer = 0;
            dcPredictions[0] = dcPredictions[1] = dcPredictions[2] = dcPredictions[3] = 0;

            while (bitsLeft >= 8) {
                int in;
                if ((in = 0xFF & buffer[position++]) != 0xFF) {
                    bitBuffer |= in << (bitsLeft -= 8);
                } else {
                    handleMarker();
                }
            }
            restartBlock = blocksDecoded + frame.getRestartInterval() * frame.getBlockCount();
            return;
        }
    }
}
