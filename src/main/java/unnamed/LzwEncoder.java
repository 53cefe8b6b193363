/*
 * Compresses a byte-per-pixel array with variable-width LZW and writes it as GIF image data: the
 * initial code size byte, then length-prefixed sub-blocks, then a zero terminator. encode drives
 * the work. readPixel walks the pixels, and an open-addressed hash table maps prefix-pixel pairs
 * to codes. writeCode packs codes low-bit-first into an accumulator and widens them as the table
 * fills, and writeByte and flushPacket batch the output into blocks.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class LzwEncoder
{
	private int pixelWidth;
	private int pixelHeight;
	private byte[] pixels;
	private int initCodeSize;
	private int remaining;
	private int pixelPos;
	private int codeSize;
	private int maxCodeSize = 12;
	private int maxCode;
	private int maxTableSize = 4096;
	private int[] hashKeys = new int[5003];
	private int[] hashCodes = new int[5003];
	private int hashSize = 5003;
	private int freeCode = 0;
	private boolean clearFlag = false;
	private int initBits;
	private int clearCode;
	private int endCode;
	private int curAccum = 0;
	private int bitCount = 0;
	private int[] masks = new int[] {0, 0x1, 0x3, 0x7, 0xF, 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF};
	private int packetLength;
	private byte[] packet = new byte[256];

	LzwEncoder(int width, int height, byte[] pixels, int colorDepth)
	{
		pixelWidth = width;
		pixelHeight = height;
		this.pixels = pixels;
		initCodeSize = Math.max(2, 8);
	}

	/*
	 * Appends a byte to the current packet and flushes the packet once it
	 * is full.
	 */
	private void writeByte(byte output, OutputStream out) throws IOException
	{
		packet[packetLength++] = output;

		// Flushing at 254 keeps each block's length within one byte and the data within the
		// 256-byte packet.
		if (packetLength >= 254)
			flushPacket(out);
	}

	/*
	 * This clears the hash table by storing -1 in its first hashSize indices.
	 */
	private void clearHashTable(int hashSize)
	{
		for (int i = 0; i < hashSize; ++i)
			hashKeys[i] = -1;
	}

	final void encode(OutputStream out) throws IOException
	{
		out.write(initCodeSize);
		remaining = pixelWidth * pixelHeight;
		pixelPos = 0;
		// compress
		initBits = initCodeSize + 1;
		clearFlag = false;
		codeSize = initBits;
		maxCode = (1 << codeSize) - 1;
		// With initCodeSize 8, codes start 9 bits wide (maxCode 511), clearCode is 256, endCode is
		// 257 and the first free code is 258, so codes 0-255 stand for single pixels.
		clearCode = 1 << initBits - 1;
		endCode = clearCode + 1;
		freeCode = clearCode + 2;
		packetLength = 0; // clear packet
		int prefix = readPixel();
		int powerOfTwo = 0;

		// For hashSize 5003 this loop runs four times (5003, 10006, 20012, 40024), so the shift is
		// 8 - 4 = 4, and pixel << 4 ^ prefix stays below 4096, inside the table.
		for (int fcode = hashSize; fcode < 65536; fcode <<= 1)
			++powerOfTwo;

		powerOfTwo = 8 - powerOfTwo;
		int hashSize = this.hashSize;
		clearHashTable(hashSize);
		writeCode(clearCode, out);

		int pixel;
		outer_loop: while((pixel = readPixel()) != -1)
		{
			// The key packs the pixel above the 12-bit prefix code, so each prefix-pixel pair has
			// its own key.
			int fcode = (pixel << maxCodeSize) + prefix;
			int i = pixel << powerOfTwo ^ prefix;

			if (hashKeys[i] == fcode)
			{
				prefix = hashCodes[i];
				continue;
			}

			else if (hashKeys[i] >= 0)
			{
				// On a collision, probing steps backwards by hashSize - i with wraparound until it
				// finds a match or an empty slot (-1); slot 0 uses a step of 1.
				int disp = hashSize - i;

				if (i == 0)
					disp = 1;

				do
				{
					if ((i -= disp) < 0)
						i += hashSize;

					if (hashKeys[i] == fcode)
					{
						prefix = hashCodes[i];
						continue outer_loop;
					}
				}

				while (hashKeys[i] >= 0);
			}

			// No stored code extends the prefix by this pixel, so the prefix is emitted, the pair
			// takes the next free code in the empty slot just found, and the pixel starts a new
			// string.
			writeCode(prefix, out);
			prefix = pixel;

			if (freeCode < maxTableSize)
			{
				hashCodes[i] = freeCode++;
				hashKeys[i] = fcode;
			}

			else
			{
				// Once 4096 codes are in use, the table is cleared and a clear code is sent;
				// clearFlag makes writeCode drop back to 9-bit codes after writing it.
				int currentHashSize = hashSize;
				clearHashTable(currentHashSize);
				freeCode = clearCode + 2;
				clearFlag = true;
				writeCode(clearCode, out);
			}
		}

		// The last string and the end code are written, then a zero-length block ends the image
		// data.
		writeCode(prefix, out);
		writeCode(endCode, out);
		out.write(0);
	}

	private void flushPacket(OutputStream out) throws IOException
	{
		if (packetLength > 0)
		{
			out.write(packetLength);
			out.write(packet, 0, packetLength);
			packetLength = 0;
		}
	}

	private int readPixel()
	{
		if (remaining == 0)
			return -1;

		remaining--;
		byte pixelVal = pixels[pixelPos++];
		return pixelVal & 0xFF;
	}

	private void writeCode(int code, OutputStream out) throws IOException
	{
		// Bits at and above bitCount are cleared, so only the pending unwritten bits remain below
		// where the new code is shifted in.
		curAccum &= masks[bitCount];

		if (bitCount > 0)
			curAccum |= code << bitCount;

		else
			curAccum = code;

		bitCount += codeSize;

		while(bitCount >= 8)
		{
			writeByte((byte)curAccum, out);
			curAccum >>= 8;
			bitCount -= 8;
		}

		// The width grows by one bit after the code that takes freeCode past maxCode; at 12 bits
		// maxCode becomes 4096, so width stops growing until a clear.
		if (freeCode > maxCode || clearFlag)
		{
			if (clearFlag)
			{
				maxCode = (1 << (codeSize = initBits)) - 1;
				clearFlag = false;
			}

			else
			{
				++codeSize;

				if (codeSize == maxCodeSize)
					maxCode = maxTableSize;

				else
					maxCode = (1 << codeSize) - 1;
			}
		}

		if (code == endCode)
		{
			// The end code pads out the last partial byte and flushes the open packet.
			while(bitCount > 0)
			{
				writeByte((byte)curAccum, out);
				curAccum >>= 8;
				bitCount -= 8;
			}

			flushPacket(out);
		}
	}
}
