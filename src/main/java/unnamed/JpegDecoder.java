/*
 * Collects the header segments of a baseline JPEG stream, handed in one at a time by marker
 * through readSegment. SOF0, DHT, DQT, SOS and DRI are parsed into tables and frame geometry,
 * while APPn and COM bodies are only kept as raw bytes. The frame header fixes the sampling
 * maxima, the MCU grid, a per-MCU map from block to component and a subsampling code. The
 * accessors then expose these values to the code that walks the entropy stream, which is supplied
 * separately through setEntropyStream.
 */
package unnamed;

import java.io.InputStream;

/**
* This class represents the content of a JPEG stream.
*
* It consists of the various header segments.
*/
public final class JpegDecoder {
	/** Zigzag order to natural order, padded with 63 */
	public static final int[] zigzag = {
		0,  1,  8, 16,  9,  2,  3, 10,
		17, 24, 32, 25, 18, 11,  4,  5,
		12, 19, 26, 33, 40, 48, 41, 34,
		27, 20, 13,  6,  7, 14, 21, 28,
		35, 42, 49, 56, 57, 50, 43, 36,
		29, 22, 15, 23, 30, 37, 44, 51,
		58, 59, 52, 45, 38, 31, 39, 46,
		53, 60, 61, 54, 47, 55, 62, 63,
		63, 63, 63, 63, 63, 63, 63, 63,
		63, 63, 63, 63, 63, 63, 63, 63,
		63, 63, 63, 63, 63, 63, 63, 63,
		63, 63, 63, 63, 63, 63, 63, 63
	};
	/** Returns the 1-based natural position of the given 1-based zigzag index. */
	public static final int zigzagPosition(int idx) { return zigzag[idx-1]+1; }
	/**
	 * Inverse of the first 64 entries of zigzag: it maps a natural position to its zigzag index.
	 * For example, natural position 8 (row 1, column 0) gives 2, because zigzag[2] is 8.
	 */
	private static final int[] zigzag0 =
		{0, 1, 5, 6, 14, 15, 27, 28, 2, 4,
		 7, 13, 16, 26, 29, 42, 3, 8, 12,
		 17, 25, 30, 41, 43, 9, 11, 18,
		 24, 31, 40, 44, 53, 10, 19, 23,
		 32, 39, 45, 52, 54, 20, 22, 33,
		 38, 46, 51, 55, 60, 21, 34, 37,
		 47, 50, 56, 59, 61, 35, 36, 48,
		 49, 57, 58, 62, 63
		};

	/** Quantization Tables (4) */
	private int[][] quantTables = new int[4][];

	/** Raw QT data */
	private byte[] dqtData;

	/* Huffman Table - 2 destinations - 2 classes (AC/DC) */
	public final int [][][][] huffmanTables = new int[2][2][17][];

	/** Raw HT data */
	private byte[] dhtData;

	private int precision, width, height;
	/**
	 * Set by readFrameHeader: 1 for a 2x2 luma block with single-block chroma, 2 for 2x1, 3 for
	 * 1x2, 4 when all three components have one block, and otherwise left at its previous value.
	 */
	protected int subsampling = 0;
	/** Components of image: [ID, Hsamp, Vsamp, QNum, BlockCount] */
	public int[][] components;
	/**
	 * Filled by readFrameHeader; blocksPerMcu is the sum of H*V over all components.
	 */
	private int componentCount, blocksPerMcu, mcusPerRow,
		maxHorizontalSampling, maxVerticalSampling;
	/** Map of components per block */
	private int[] blockComponents;
	/** Raw SOF data */
	private byte[] sofData;

	/** Components of scan: [CompID, HtDC, HtAC] */
	public int[][] scanComponents;
	private byte[] sosData;
	private byte[] commentData;
	/**
	 * Stays -1 until a DRI segment has been read.
	 */
	private int restartInterval = -1;
	private byte[] driData;

	private byte[] appSegment0, appSegment1, appSegment2, appSegment3, appSegment4,
		appSegment5, appSegment6, appSegment7, appSegment8, appSegment9,
		appSegmentA, appSegmentB, appSegmentC, appSegmentD, appSegmentE,
		appSegmentF;

	/* Stream */
	private int entropyOffset;
	/** Buffered raw entropy data.  */
	private byte[] entropyData;
	private InputStream entropyStream;

	/**
	 * Stores the data of a segment.
	 * @param marker Second byte of the segment marker
	 * @param data Segment data
	 * @return false if the marker is not handled
	 */
	public final boolean readSegment(final byte marker, final byte[] data) {
		// Markers arrive as signed Java bytes, so 0xC0 (SOF0) is -64 and 0xDA (SOS) is -38.
		switch (marker) {
			case -64: // SOF0
				readFrameHeader(data);
				break;
			case -60: // DHT
				readHuffmanTables(data); 
				break;
			// entropy-coded data segments
			case -38: // SOS
				readScanHeader(data);
				break;
			case -37: // DQT
				readQuantTables(data);
				break;
			case -35: // DRI
				if(data.length < 2)
					throw new IllegalArgumentException("DRI: segment too short");
				driData = data;
				// The interval comes from the first two bytes of the segment body; the length
				// check above guarantees they exist.
				restartInterval = ByteUtils.readShort(data, 0);
				break;
			case -32: // APP0
				appSegment0 = data; break;
			case -31:
				appSegment1 = data; break;
			case -30:
				appSegment2 = data; break;
			case -29:
				appSegment3 = data; break;
			case -28:
				appSegment4 = data; break;
			case -27:
				appSegment5 = data; break;
			case -26:
				appSegment6 = data; break;
			case -25:
				appSegment7 = data; break;
			case -24:
				appSegment8 = data; break;
			case -23:
				appSegment9 = data; break;
			case -22:
				appSegmentA = data; break;
			case -21:
				appSegmentB = data; break;
			case -20:
				appSegmentC = data; break;
			case -19:
				appSegmentD = data; break;
			case -18:
				appSegmentE = data; break;
			case -17: // APPF
				appSegmentF = data;
				break;
			case -2: // COM
				commentData = data;
				final String str =
					new String(commentData, 0, commentData.length);
				break;
			default:
				// Markers not listed here, such as other SOF types, are reported as unhandled and
				// stored nowhere.
				return false;
		}
		return true;
	}

	//-- Read DQT segment --
	private void readQuantTables(byte[] data) {
		dqtData = data;
		final int maxQnum = data.length;
		// Each table takes 65 bytes: the i++ below skips the precision/destination byte and the
		// loop step adds the 64 entries. A 130-byte segment therefore yields tables at offsets 0
		// and 65.
		for(int i=0; i<maxQnum; i+=64) {
			final int precision = ByteUtils.readHighNibble(dqtData, i);
			// Only 8-bit entries are accepted, so the precision nibble must be 0.
			if(precision != 0)
				throw new IllegalArgumentException("DQT: jpeg precision != 8-bit");
			final int destination = dqtData[i++] & 0x0f;
			if(destination >= quantTables.length)
				throw new IllegalArgumentException("DQT: Table destination out of range");
			if(i + 64 > maxQnum)
				throw new IllegalArgumentException("DQT: segment too short");
			quantTables[destination] = new int[64];
			copyUnsignedBytes(data, i, quantTables[destination], 0, 64);
		}
	}

	//-- Read DHT segment --
	private void readHuffmanTables(final byte[] data) {
		dhtData = data;
		int pos = 0;
		final int max = data.length;
		// A segment may hold several tables back to back. Each one is a class/destination byte, 16
		// count bytes, and then the symbols.
		while(pos < max) {
			final int htClass = ByteUtils.readHighNibble(dhtData, pos);
			final int destination = dhtData[pos++] & 0x0f;
			if(destination != 0 && destination != 1)
				throw new IllegalArgumentException("DHT: Table destination not 0 or 1");
			if(htClass != 0 && htClass != 1)
				throw new IllegalArgumentException("DHT: Table class not 0 or 1");

			final int[][] table = huffmanTables[destination][htClass];
			// ptr starts past the 16 counts, while pos walks through the counts themselves.
			int ptr = pos + 16;	// pos: num of each HT length
			if(ptr > max)
				throw new IllegalArgumentException("DHT: segment too short");

			for(int i=1; i<=16; i++) {
				// Counts are read as signed bytes, so a count above 127 comes out negative and is
				// rejected.
				final int num = dhtData[pos++];
				if(num < 0 || ptr + num > max)
					throw new IllegalArgumentException("DHT: invalid code count");
				// table[i] holds the symbols of code length i as unsigned values; index 0 is never
				// filled.
				table[i] = new int[num];
				copyUnsignedBytes(dhtData, ptr, table[i], 0, num);
				ptr += num;
			}
			pos = ptr;
		}
	}

	//-- Read SOF segment --
	private void readFrameHeader(final byte[] data) {
		int p = 0;

		if(data.length < 6)
			throw new IllegalArgumentException("SOF0: segment too short");
		sofData = data;
		// Layout: precision (1 byte), height (2), width (2), component count (1), then 3 bytes per
		// component (ID, H/V nibbles, quantization table number).
		precision = (int) data[p++] & 0xff;
		if(precision != 8)
			throw new IllegalArgumentException("SOF0: sample precision != 8");
		height = ByteUtils.readShort(data, p); p+=2;
		width = ByteUtils.readShort(data, p); p+=2;
		// A height of 0 would require a later DNL segment, which is rejected here.
		if(height < 1)
			throw new IllegalArgumentException("SOF0: hight < 1 DNL not supported");
		componentCount = (int) data[p++] & 0xff;
		if(componentCount != 3)
			throw new IllegalArgumentException("SOF0: numComponents != 3");
		if(data.length < 6 + componentCount * 3)
			throw new IllegalArgumentException("SOF0: segment too short");

		components = new int[componentCount][];
		int max_h_samp = 1;
		int max_v_samp = 1;
		for(int i = 0; i < componentCount; i++) {
			// Validation reads at absolute offsets 6+i*3. The second loop below reads the same
			// bytes again through p once they are known to be in range.
			final int horzSampling = ByteUtils.readHighNibble(data, 6+i*3+1);
			final int vertSampling = data[6+i*3+1] & 0xf;
			if(horzSampling < 1 || horzSampling > 4 || vertSampling < 1 || vertSampling > 4)
				throw new IllegalArgumentException("SOF0: invalid sampling factor");
			if((data[6+i*3+2] & 0xff) >= quantTables.length)
				throw new IllegalArgumentException("SOF0: quantization table out of range");
			
			if(horzSampling > max_h_samp) max_h_samp = horzSampling;
			if(vertSampling > max_v_samp) max_v_samp = vertSampling;
		}

		maxHorizontalSampling = max_h_samp;
		maxVerticalSampling = max_v_samp;
		
		// populates the mcu values
		final int max_mcu_x_size = 8 * max_h_samp;
		final int max_mcu_y_size = 8 * max_v_samp;
		// Partial MCUs count as whole ones. For example, width 100 with a maximum H of 2 gives
		// MCUs 16 pixels wide and ceil(6.25) = 7 per row.
		final int numXMCU = (int) Math.ceil((double) width / max_mcu_x_size);
		final int numYMCU = (int) Math.ceil((double) height / max_mcu_y_size);

		mcusPerRow = numXMCU;
		
		for(int i=0; i<componentCount; i++) {
			components[i] = new int[]{
				data[p++] & 0xff,
				ByteUtils.readHighNibble(data, p),
				data[p++] & 0xf,
				data[p++] & 0xff,
				0
			};
			// The number of blocks this component contributes to each MCU, V*H.
			components[i][4] = components[i][2] * components[i][1];
			blocksPerMcu += components[i][4];
		}

		// Lists one component index per block in MCU order. For Y at 2x2 with single-block Cb and
		// Cr, this gives [0,0,0,0,1,2] and 6 blocks.
		int n=0;
		blockComponents = new int[blocksPerMcu];
		for(int i=0; i<componentCount; i++)
			for(int j=0; j< components[i][4]; j++) {
				blockComponents[n++] = i;
			}

		if(components[0][1] == 2 && components[0][2] ==2
		&& components[1][4] == 1 && components[2][4] == 1)
			subsampling = 1;
		else if(components[0][1] == 2 && components[0][2] ==1
		&& components[1][4] == 1 && components[2][4] == 1)
			subsampling = 2;
		else if(components[0][1] == 1 && components[0][2] ==2
		&& components[1][4] == 1 && components[2][4] == 1)
			subsampling = 3;
		else if(components[0][4] == 1 && components[1][4] == 1 && components[2][4] == 1)
			subsampling = 4;
	}

	//-- Read SOS segment, should be last (FF DA)
	private void readScanHeader(final byte[] data) {
		sosData = data;
		int p = 0;
		//NumberOfComponents should be 3
		final int ns = (int) data[p++] & 0xff;
		if(ns != 3)
			throw new IllegalArgumentException("SOS: numComponents != 3");
		// Needs one count byte plus 2 bytes (selector and table nibbles) per component.
		if(data.length < 1 + ns * 2)
			throw new IllegalArgumentException("SOS: segment too short");

		scanComponents = new int[ns][];
		for(int i=0; i<ns; i++) {
			scanComponents[i] = new int[]{
				data[p++] & 0xff,
				ByteUtils.readHighNibble(data, p),
				data[p++] & 0xf
			};
			// Only DC/AC table destinations 0 and 1 exist in huffmanTables.
			if(scanComponents[i][1] > 1 || scanComponents[i][2] > 1)
				throw new IllegalArgumentException("SOS: Table destination not 0 or 1");
		}
	}

	/**
	 * Sets a new input stream to get entropy coded data from.
	 * @param stream entropy coded data
	 * @param bs ignored
	 * @param n ignored
	 */
	public final void setEntropyStream(
			final InputStream stream,
			final byte[] bs,
			final int n) {
		// Drops any buffered entropy data from a previous stream; bs and n do not affect the
		// state.
		entropyStream = null;
		entropyData = null;
		entropyStream = stream;
	}

	/* Accessors */	
	public final InputStream getEntropyStream() { return entropyStream; }
	public final int[] getQuantTable(final int qNum) { return quantTables[qNum]; }
	public final int getBlockCount() { return blocksPerMcu; }
	/**
	 * The block index may run across MCUs. With 6 blocks per MCU, i = 13 maps to slot 1, which is
	 * component 0. Before a frame header is read, blocksPerMcu is 0 and the modulo throws
	 * ArithmeticException.
	 */
	public final int getBlockComponent(final int i) { return blockComponents[i % blocksPerMcu]; }
	public final int getWidth() { return width; } 
	public final int getHeight() { return height; }
	/**
	 * MCU size is 8 pixels times the largest sampling factor in that direction.
	 */
	public final int getMcuWidth() { return 8 * maxHorizontalSampling; }
	public final int getMcuHeight() { return 8 * maxVerticalSampling; }
	public final int getMcusPerRow() { return mcusPerRow; }
	public final int getRestartInterval() { return restartInterval; }

	/*-----------------------------------------------
	 * Copies signed byte data into an int array as unsigned data.
	 *-----------------------------------------------*/
	private static void copyUnsignedBytes(final byte[] source, int start, final int[] dest, int destIndex, final int count) {
		final int end = start + count;
		while(start < end) {
			// Masking with 0xff turns byte 0xFF into 255 instead of -1.
			dest[destIndex++] = 0xff & source[start++];
		}
	}

	//-------------------------------------------------------
	public final String toString() {
		// The byte arrays are joined by string concatenation, so their identity strings appear,
		// not their contents.
		String str = "Jpeg\n";
		str+="\nDQT: "+dqtData;
		str+="\nDHT: "+dhtData;
		str+="\nSOF: "+sofData;
		str+="\nSOS: "+sosData;
		str+="\nCOM: "+commentData;
		str+="\nDRI: "+driData;
		str+="\nAPP 0: "+appSegment0
			+" 1 "+appSegment1
			+" 2 "+appSegment2
			+" 3 "+appSegment3
			+" 4 "+appSegment4
			+" 5 "+appSegment5
			+" 6 "+appSegment6
			+" 7 "+appSegment7
			+" 8 "+appSegment8
			+" 9 "+appSegment9
			+" A "+appSegmentA
			+" B "+appSegmentB
			+" C "+appSegmentC
			+" D "+appSegmentD
			+" E "+appSegmentE
			+" F "+appSegmentF
		;
		str+="\nEntropy stream: "+entropyStream+" data: "+entropyData+" offset "+entropyOffset;
		return str;
	}
}
