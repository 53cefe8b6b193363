/*
 * Reads the marker segments of a baseline JPEG byte array up to the start of scan and keeps what a
 * separate decoder needs: quantization tables, Huffman code lists, frame size, component sampling
 * and scan selectors. fromBytes runs parseMarkers, which walks segments from the SOI marker and
 * passes each copied payload to parseDqt, parseDht, parseSof0 or parseSos, reads a DRI interval
 * itself, and stops at SOS after noting where entropy-coded data begins. Only 8-bit precision and
 * exactly three components are accepted, and any parse failure makes fromBytes return null.
 */
package unnamed;

public final class JpegHeaderParser {
    /**
     * Indexed by the table id in the low nibble of each DQT table header; each filled slot holds
     * 64 values in the order stored in the segment.
     */
    private int[][] quantTables = new int[4][];
    private byte[] quantData;
    /**
     * Indexed as [destination id][class nibble][code length 1..16]; each leaf lists the symbol
     * values with that code length, and slot 0 is never filled.
     */
    public final int[][][][] huffTables = new int[2][2][17][];
    private byte[] huffData;
    private int precision;
    private int width;
    private int height;
    /**
     * One row per frame component: id, horizontal factor, vertical factor, quantization table id,
     * blocks per MCU.
     */
    public int[][] components;
    private int componentCount;
    private int blocksPerMcu;
    private int mcusPerLine;
    private int mcusPerColumn;
    private int maxHFactor;
    private int maxVFactor;
    /**
     * Maps each block position inside an MCU to its row in components.
     */
    private int[] componentIndexes;
    /**
     * One row per scan selector: component id, DC table id (high nibble), AC table id (low
     * nibble).
     */
    public int[][] scanComponents;
    /**
     * Stays -1 unless a DRI segment is read.
     */
    private int restartInterval = -1;
    /**
     * Points at the first byte after the SOS header inside scanData, which is the whole input
     * array.
     */
    protected int scanDataOffset;
    protected byte[] scanData;
    /**
     * The first 64 entries map a coefficient's scan position to its row-major cell in an 8x8
     * block; the 32 padding entries all give 63, so positions past 64 land on the last cell.
     */
    public static final int[] zigzagTable = new int[] {
        0, 1, 8, 16, 9, 2, 3, 10, 17, 24, 32, 25, 18, 11, 4, 5,
        12, 19, 26, 33, 40, 48, 41, 34, 27, 20, 13, 6, 7, 14, 21, 28,
        35, 42, 49, 56, 57, 50, 43, 36, 29, 22, 15, 23, 30, 37, 44, 51,
        58, 59, 52, 45, 38, 31, 39, 46, 53, 60, 61, 54, 47, 55, 62, 63,
        63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63,
        63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63, 63 };

    /**
     * Takes and returns 1-based positions: 1 gives table[0]+1 = 1, and 3 gives table[2]+1 = 9.
     */
    public static int zigzagPosition(int srcPosition) {
        return zigzagTable[srcPosition - 1] + 1;
    }

    private JpegHeaderParser(byte[] data, int dataOffset) {
        parseMarkers(data, 0);
    }

    public static JpegHeaderParser fromBytes(byte[] data) {
        // Exceptions from parsing, including those rewrapped by parseMarkers, give null instead of
        // a half-filled parser.
        try {
            JpegHeaderParser parse = new JpegHeaderParser(data, 0);
            return parse;
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * segmentLength is the last valid index, so each pass reads one header byte plus 64 values
     * while a header byte remains; a 130-byte payload reads tables at 0 and 65 and stops at 130.
     */
    private void parseDqt(byte[] segmentData, int offset, int segmentLength) {
        quantData = segmentData;
        while (offset <= segmentLength) {
            int t = ByteUtil.readHighNibble(quantData, offset);
            int i = quantData[offset] & 0xF;
            ++offset;
            if (t != 0) throw new IllegalArgumentException("DQT: jpeg precision != 8-bit");
            quantTables[i] = new int[64];
            copyBytesToInts(segmentData, offset, quantTables[i], 0, 64);
            offset += 64;
        }
    }

    /**
     * Each table is one header byte, 16 code counts, then the symbols; count starts just past the
     * counts and advances through the symbols, so it ends at the next table's header.
     */
    private void parseDht(byte[] segmentData, int offset, int segmentLength) {
        huffData = segmentData;
        for (int i = offset, count = 0; i <= segmentLength; ) {
            int t = ByteUtil.readHighNibble(huffData, i);
            int destinationId = huffData[i] & 0xF;
            ++i;
            // A class nibble above 1 fails on the array index instead and surfaces as the wrapped
            // parse error.
            if (destinationId != 0 && destinationId != 1) throw new IllegalArgumentException("DHT: Table destination not 0 or 1");
            int[][] dht = huffTables[destinationId][t];
            count = i + 16;
            for (int j = 1; j < 17; ++j) {
                int codeCount = huffData[i++];
                dht[j] = new int[codeCount];
                copyBytesToInts(huffData, count, dht[j], 0, codeCount);
                count += codeCount;
            }
            i = count;
        }
    }

    private void parseSof0(byte[] segmentData, int offset, int segmentLength) {
        int i = offset;
        precision = segmentData[i++] & 0xFF;
        if (precision != 8) throw new IllegalArgumentException("SOF0: sample precision != 8");
        height = ByteUtil.readShort(segmentData, i);
        i += 2;
        width = ByteUtil.readShort(segmentData, i);
        i += 2;
        if (height < 1) throw new IllegalArgumentException("SOF0: hight < 1 DNL not supported");
        componentCount = segmentData[i++] & 0xFF;
        if (componentCount != 3) throw new IllegalArgumentException("SOF0: numComponents != 3");
        components = new int[componentCount][];
        int maxH = 1;
        int maxV = 1;
        for (int j = 0; j < componentCount; ++j) {
            // Index 7 + 3j is the sampling byte of component j, because the payload copy starts at
            // 0 with precision, height, width and count before the component entries.
            int h = ByteUtil.readHighNibble(segmentData, 6 + (j * 3) + 1);
            int v = segmentData[6 + (j * 3) + 1] & 0xF;
            if (h > maxH) maxH = h;
            if (v > maxV) maxV = v;
        }
        maxHFactor = maxH;
        maxVFactor = maxV;
        // One MCU covers maxH*8 by maxV*8 pixels; a width of 100 with maxH 2 gives ceil(100 / 16)
        // = 7 MCUs per line.
        mcusPerLine = (int) Math.ceil((double) width / (maxHFactor << 3));
        mcusPerColumn = (int) Math.ceil((double) height / (maxVFactor << 3));
        for (int j = 0; j < componentCount; ++j) {
            int compId = segmentData[i++] & 0xFF;
            int h = ByteUtil.readHighNibble(segmentData, i);
            int v = segmentData[i++] & 0xF;
            int qId = segmentData[i++] & 0xFF;
            // the last slot holds the number of blocks (h * v) of this component in one MCU
            components[j] = new int[] { compId, h, v, qId, 0 };
            components[j][4] = components[j][2] * components[j][1];
            blocksPerMcu += components[j][4];
        }
        componentIndexes = new int[blocksPerMcu];
        // For factors 2x2, 1x1, 1x1 this gives blocksPerMcu 6 and componentIndexes [0, 0, 0, 0, 1,
        // 2].
        for (int j = 0, k = 0; j < componentCount; ++j) for (int l = 0; l < components[j][4]; ++l) componentIndexes[k++] = j;
    }

    private void parseSos(byte[] segmentData, int offset, int segmentLength) {
        int i = offset;
        int numSelectors = 0;
        if ((numSelectors = segmentData[i++] & 0xFF) != 3) throw new IllegalArgumentException("SOS: numComponents != 3");
        scanComponents = new int[numSelectors][];
        // Only the selectors are read; the bytes after them in the SOS header are ignored.
        for (int j = 0; j < numSelectors; ++j) scanComponents[j] = new int[] { segmentData[i++] & 0xFF, ByteUtil.readHighNibble(segmentData, i), segmentData[i++] & 0xF };
    }

    public final int[] getQuantTable(int cId) {
        return quantTables[cId];
    }

    /**
     * The argument is a running block count; with 6 blocks per MCU, block 7 maps to position 1 and
     * so to component 0.
     */
    public final int getComponentIndex(int mcu) {
        return componentIndexes[mcu % blocksPerMcu];
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getBlocksPerMcu() {
        return blocksPerMcu;
    }

    public final int getMcusPerLine() {
        return mcusPerLine;
    }

    public final int getMcusPerColumn() {
        return mcusPerColumn;
    }

    public final int getRestartInterval() {
        return restartInterval;
    }

    private void parseMarkers(byte[] jpeg, int offset) {
        int h = 0;
        int v = 0;
        try {
            int i = offset;
            if (ByteUtil.readShort(jpeg, i) != 0xFFD8) throw new IllegalArgumentException("No SOI");
            i += 2;
            while ((jpeg[i] & 0xFF) == 0xFF) {
                int marker = jpeg[++i] & 0xFF;
                // The stored length counts its own two bytes, so subtracting 2 gives the payload
                // size; each parser gets that size minus 1 as its last valid index.
                int segmentLength = ByteUtil.readShort(jpeg, ++i) - 2;
                i += 2;
                // a comment segment (0xFE) is decoded but not kept
                if (marker == 0xDB) parseDqt(copySegment(jpeg, i, segmentLength), 0, segmentLength + 0 - 1); else if (marker == 0xC4) parseDht(copySegment(jpeg, i, segmentLength), 0, segmentLength + 0 - 1); else if (marker == 0xDA) {
                    parseSos(copySegment(jpeg, i, segmentLength), 0, segmentLength + 0 - 1);
                    scanData = jpeg;
                    scanDataOffset = i + segmentLength;
                    break;
                } else if (marker == 0xC0) parseSof0(copySegment(jpeg, i, segmentLength), 0, segmentLength + 0 - 1); else if (marker == 0xFE) new String(copySegment(jpeg, i, segmentLength), 0, segmentLength); else if (marker == 0xDD) restartInterval = ByteUtil.readShort(copySegment(jpeg, i, segmentLength), 0);
                i += segmentLength;
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Error parsing jpeg: " + e.toString());
        }
    }

    /**
     * Copies bytesToCopy bytes starting at index byteCount; reading past the source end throws,
     * which parseMarkers rewraps.
     */
    private static byte[] copySegment(byte[] segStream, int byteCount, int bytesToCopy) {
        byte[] newSeg = new byte[bytesToCopy];
        int i = 0;
        while (i < newSeg.length) {
            newSeg[i] = segStream[i + byteCount];
            ++i;
        }
        return newSeg;
    }

    /**
     * Walks segments on its own without parsing them and returns the same position as
     * scanDataOffset. For FFD8 FFDB 0043, offset 3 reads length 67 and moves to 71, the next
     * marker's 0xFF. Returns -1 when a segment start is not 0xFF.
     */
    public static int findSosOffset(byte[] jpeg) {
        for (int offset = 2; jpeg[offset++] == (byte) 0xFF; ) {
            int length = (0xFF & jpeg[offset + 1]) << 8 | 0xFF & jpeg[offset + 2];
            offset += length + 1;
            if ((jpeg[offset - length - 1] & 0xFF) == 0xDA) return offset;
        }
        return -1;
    }

    /**
     * Masks each byte with 0xFF so values come out as 0..255, not signed.
     */
    private static void copyBytesToInts(byte[] src, int srcPos, int[] dest, int destPos, int num) {
        for (int k = srcPos + num; srcPos < k; ++srcPos, ++destPos) {
            dest[destPos] = 0xFF & (int) src[srcPos];
        }
    }
}
