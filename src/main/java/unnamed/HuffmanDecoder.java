package unnamed;

/**
 * Huffman decoder.
 */
public final class HuffmanDecoder {

	/**
	 * header of the scan being decoded
	 */
	private JpegHeaderParser scanInfo;

	/**
	 * scan data for current calculation
	 */
	private byte[] data;

	/**
	 * current position in scan data
	 */
	private int position;

	/**
	 * Huffman tables.
	 */
	private int[][][][] huffmanTables;

	/**
	 * DC predictor per component
	 */
	private int[] dcPredictors = new int[4];

	/**
	 * bits read ahead, most significant bit first
	 */
	private int bitBuffer;

	/**
	 * shift at which the next byte is merged into the bit buffer
	 */
	private int bitCount = 32;

	/**
	 * number of blocks decoded so far
	 */
	private int mcuIndex;

	/**
	 * component of the block being decoded
	 */
	private int currentScan;

	/**
	 * block index at which the next restart interval begins
	 */
	private int nextRestart = -1;

	/**
	 * position after the last marker seen
	 */
	private int resumePosition;

	/**
	 * Builds the decoding tables and starts reading the scan data.
	 *
	 * @param scanHeader
	 */
	public final void setScanInfo(
			JpegHeaderParser scanHeader) {

		scanInfo = scanHeader;
		if (scanInfo.getRestartInterval() > 0) {
			// Counts blocks, not MCUs, because mcuIndex advances once per block.
			nextRestart = scanInfo.getBlocksPerMcu()
					* scanInfo.getRestartInterval();
		}

		final HuffmanDecoder decoder = this;
		decoder.huffmanTables = new int[decoder.scanInfo.huffTables.length][2][][];
		if (decoder.huffmanTables[0] != null) {
			decoder.huffmanTables[0][0] = decoder
					.buildTable(decoder.scanInfo.huffTables[0][0]);
			decoder.huffmanTables[0][1] = decoder
					.buildTable(decoder.scanInfo.huffTables[0][1]);
		}
		if (decoder.huffmanTables[1] != null) {
			decoder.huffmanTables[1][0] = decoder
					.buildTable(decoder.scanInfo.huffTables[1][0]);
			decoder.huffmanTables[1][1] = decoder
					.buildTable(decoder.scanInfo.huffTables[1][1]);
		}

		this
				.setInput(scanHeader.scanData, scanHeader.scanDataOffset);
	}

	/**
	 * Starts reading scan data at the given position.
	 *
	 * @param data
	 * @param position
	 */
	public final void setInput(byte[] data, int position) {
		this.data = data;
		this.position = position;

		bitCount = 32;
		dcPredictors[3] = dcPredictors[2] = dcPredictors[1] = dcPredictors[0] = 0;

		currentScan = 0;
		mcuIndex = 0;

		for (bitBuffer = 0; bitCount >= 8
				&& this.position < this.data.length;) {

			bitCount -= 8;
			bitBuffer |= (0xff & this.data[this.position++]) << bitCount;

			// skip the stuffed byte after 0xff
			if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
				this.position++;
			}
		}
	}

	/**
	 * Decodes and dequantizes one block.
	 *
	 * @param sourceMatrix
	 *            destination for the coefficients
	 * @param mcuOffset
	 *            number of coefficients to store
	 */
	public final void decodeBlock(int[] sourceMatrix,
			int mcuOffset) {
		// mcuOffset is the number of coefficients to keep. The rest are still read so the bit
		// position stays correct. With 0, nothing is stored.
		int numCoefficients;
		int code;
		int vli;
		int t;
		int[] tmpSourceMatrix = sourceMatrix;

		final int[] quantTable = scanInfo.getQuantTable(scanInfo.components[currentScan][3]);

		// DC coefficient; table entries hold the code length in the high byte
		code = huffmanTables[scanInfo.scanComponents[currentScan][1]][0][bitBuffer >>> 24][(bitBuffer >>> 16) & 0xff];
		bitBuffer <<= code >>> 8;
		bitCount += code >>> 8;
		while (bitCount >= 8 && position < data.length) {
			bitCount -= 8;
			bitBuffer |= (data[position++] & 0xff) << bitCount;

			if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
				checkMarker();
				position++;
			}
		}

		if ((vli = (code & 0xff)) == 0) {
			t = 0;
		} else {
			// Sign-extends a vli-bit value. For vli 3, bits 101 give (-8) ^ (-3 + 0) = 5, and bits
			// 010 give (-8) ^ (2 + 1) = -5.
			t = (-1 << vli) ^ ((~bitBuffer >>> 31) + (bitBuffer >> (32 - vli)));
		}

		bitBuffer <<= vli;
		bitCount += vli;
		while (bitCount >= 8 && position < data.length) {
			bitCount -= 8;
			bitBuffer |= (data[position++] & 0xff) << bitCount;

			if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
				checkMarker();
				position++;
			}
		}

		// DC values are coded as differences from the previous block of the same component.
		t += dcPredictors[currentScan];

		dcPredictors[currentScan] = t;

		if (mcuOffset > 0) {
			tmpSourceMatrix[0] = t * quantTable[0];
			numCoefficients = JpegHeaderParser.zigzagPosition(mcuOffset);

			for (int i = 1; i < numCoefficients; i++) {
				tmpSourceMatrix[i] = 0;
			}
		}

		final int[][] hufftab = huffmanTables[scanInfo.scanComponents[currentScan][2]][1];

		// AC coefficients that are stored
		int i = 1;
		while (i < mcuOffset) {
			code = hufftab[(bitBuffer >>> 24)][((bitBuffer >>> 16) & 0xff)];
			bitBuffer <<= code >>> 8;
			bitCount += code >>> 8;
			while (bitCount >= 8 && position < data.length) {
				bitCount -= 8;
				bitBuffer |= (data[position++] & 0xff) << bitCount;

				if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
					checkMarker();
					position++;
				}
			}

			// Size 0 with run 0 ends the block. Size 0 with any other run skips 16 positions.
			if (((code & 0xf)) == 0) {
				if (((code & 0xf0)) == 0) {
					i = 64;
					continue;
				}
				i += 16;
				continue;
			}

			i += ((code & 0xf0) >>> 4);

			vli = (code & 0xf);

			// Corrupt runs can push i past 63. Such values are consumed but not stored.
			if (i < 64) {
				tmpSourceMatrix[(JpegHeaderParser.zigzagTable[i])] = ((-1 << vli) ^ ((~bitBuffer >>> 31) + (bitBuffer >> (32 - vli))))
						* quantTable[i];
			}

			bitBuffer <<= vli;
			bitCount += vli;

			while (bitCount >= 8 && position < data.length) {
				bitCount -= 8;
				bitBuffer |= (data[position++] & 0xff) << bitCount;

				if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
					checkMarker();
					position++;
				}
			}

			i++;
		}

		// remaining AC coefficients are read and dropped
		while (i < 64) {
			code = hufftab[(bitBuffer >>> 24)][((bitBuffer >>> 16) & 0xff)];
			bitBuffer <<= code >>> 8;
			bitCount += code >>> 8;
			while (bitCount >= 8 && position < data.length) {
				bitCount -= 8;
				bitBuffer |= (data[position++] & 0xff) << bitCount;

				if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
					checkMarker();
					position++;
				}
			}

			if (((code & 0xf)) == 0) {
				if (((code & 0xf0)) == 0) {
					i = 64;
					continue;
				}
				i += 16;
				continue;
			}
			i += ((code & 0xf0) >>> 4);
			bitBuffer <<= code & 0xf;
			bitCount += code & 0xf;

			while (bitCount >= 8 && position < data.length) {
				bitCount -= 8;
				bitBuffer |= (data[position++] & 0xff) << bitCount;

				if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
					checkMarker();
					position++;
				}
			}

			i++;
		}

		mcuIndex++;
		currentScan = scanInfo.getComponentIndex(mcuIndex);
		// At a restart boundary, buffered bits after the marker are dropped and reading resumes
		// after the marker with fresh predictors.
		if (mcuIndex == nextRestart) {
			// restart interval: resume after the marker and reset the predictors
			position = resumePosition;
			bitCount = 32;
			bitBuffer = 0;
			dcPredictors[3] = dcPredictors[2] = dcPredictors[1] = dcPredictors[0] = 0;

			for (; bitCount >= 8 && position < data.length;) {
				bitCount -= 8;
				bitBuffer |= (0xff & data[position++]) << bitCount;

				if (((bitBuffer >>> bitCount) & 0xff) == 0xff) {
					position++;
				}
			}

			nextRestart = mcuIndex
					+ (scanInfo.getRestartInterval())
					* (scanInfo.getBlocksPerMcu());
		}
	}

	/**
	 * Remembers the position after a marker byte in the range 0xd0-0xdf.
	 */
	private void checkMarker() {
		// Bytes 0xd0 to 0xdf sign-extend to 0xffffffd0 to 0xffffffdf, and shifting those right by
		// 4 without sign gives 0x0ffffffd.
		if ((data[position] >>> 4) == 0x0ffffffd) {
			resumePosition = position + 1;
		}
	}

	/**
	 * Builds a two level lookup table indexed by the next 16 bits.
	 *
	 * @param symbolSizeMap
	 *            symbols per code length
	 * @return newTable
	 */
	private int[][] buildTable(int[][] symbolSizeMap) {
		final int nresolution = 256;
		final int[][] newTable = new int[nresolution][];
		int code = 0;
		int result = 0;
		int entry = 0;

		for (int valueW = 1; valueW <= 16; valueW++) {
			for (int count = 0; count < symbolSizeMap[valueW].length; count++) {

				final int codeW = code << (16 - valueW);
				// A range is filled only once the next code's start is known. The first call ends
				// at -1 and fills nothing.
				fillTable(newTable, result, codeW - 1, entry);
				result = codeW;
				entry = (valueW << 8) | symbolSizeMap[valueW][count];
				code++;
			}
			code <<= 1;
		}
		// The last code's range runs to the top of the 16-bit space.
		fillTable(newTable, result, 0xffff, entry);
		return newTable;
	}

	/**
	 * Fills the range start..end of the lookup table with code.
	 *
	 * @param table
	 * @param start
	 * @param end
	 * @param code
	 */
	private static void fillTable(int[][] table, int start,
			int end, int code) {
		int startMSB = start >> 8;
		final int endMSB = end >> 8;
		final int startLSB = start & (0xff);
		final int endLSB = end & (0xff);
		// The table has 256 rows selected by the high byte. Whole rows covered by one code share a
		// single array.
		int[] line = table[startMSB];

		if (end < 0) {
			return;
		}
		if (line == null) {
			line = new int[256];
		}
		if (startMSB == endMSB) {
			ByteUtil.fill(code, startLSB, endLSB, line);
			table[startMSB] = line;
			return;
		}
		if (startLSB > 0) {
			ByteUtil.fill(code, startLSB, 0xff, line);
			startMSB++;
		}
		if (startMSB < endMSB) {
			line = new int[256];
			ByteUtil.fill(code, startLSB, endLSB, line);
			while (startMSB < endMSB) {
				table[startMSB++] = line;
			}
		}
		if (endLSB < 0xff) {
			line = new int[256];
			ByteUtil.fill(code, 0, endLSB, line);
		}
		table[endMSB] = line;
	}
}
