package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes adaptively quantized color images in LZW-compressed GIF image files. Allows construction of a GIF animation file, one frame at a time. It is
 * assumed that the image is an RGB format.
 */
public final class GifEncoder {

	/**
	 * Width of the GIF.
	 */
	private int width;

	/**
	 * Height of the GIF.
	 */
	private int height;

	/**
	 * Number of images written to the file.
	 */
	private int frameCount;

	/**
	 * Quantizer to get from RGB to the 256 color table.
	 */
	private NeuQuant colorQuantizer;

	/**
	 * Temporary array for storing the indexed pixels.
	 */
	private byte[] indexedPixels;

	/**
	 * Local table cache.
	 */
	private byte[] colorTable;

	/**
	 * Stream on which to write the image.
	 */
	private OutputStream out;

	/**
	 * Create a new GIF with the specified dimensions.
	 *
	 * @param xres
	 *            horizontal size of the animation
	 * @param yres
	 *            vertical size of the animation
	 * @param output
	 *            for the final GIF, receives the output from add
	 * @param neuQuant
	 *            for reducing colors from the image
	 * @throws IOException
	 *             if the GIF data cannot be written
	 */
	public GifEncoder(int xres, int yres, OutputStream output, NeuQuant neuQuant) throws IOException {
		// Write GIF89a
		output.write("GIF89a".getBytes());

		// Initialize the memory cache data.
		colorQuantizer = neuQuant;
		// Only the signature is written here. The screen descriptor and global table follow with
		// the first frame.
		out = output;

		// Initialize extent data.
		width = xres;
		height = yres;
		frameCount = 0;

		// Initialize the data cache.
		indexedPixels = new byte[width * height];
		// One index byte per pixel, and 256 RGB entries of 3 bytes, 768 in all.
		colorTable = new byte[256 * 3];
	}

	/**
	 * Adds the given source image to the animation.
	 *
	 * @param rgbData
	 *            image data which represents the image to add to the data file
	 * @param frameDelay
	 *            not used; every frame is written with a fixed delay
	 * @throws IOException
	 *             if there's an exception while writing the image data
	 */
	public final void addFrame(int[] rgbData, int frameDelay) throws IOException {
		// Check validity of the added image.
		if (rgbData == null || rgbData.length != width * height)
			throw new IllegalArgumentException();

		// Convert original to adaptive processed.
		colorQuantizer.quantize(rgbData, width, height, indexedPixels, colorTable);

		// If it is the first image, write header data.
		if (frameCount == 0) {
			// Write screen header data.
			writeShort(width);
			writeShort(height);
			// 0xf7 sets the table flag, a color resolution of 7 and a size field of 7, giving
			// 2^(7+1) = 256 entries.
			out.write(0xf7); // Global color table, 256 entries.
			out.write(0); // Background.
			out.write(0); // No Aspect.

			// Write the colortable to the file.
			writeColorTable();

			// Code for animation data.
			out.write(0x21); // Extension introducer.
			out.write(0xff); // NS extension.
			out.write(0x0b); // NS extension block size.
			// This application extension, with a loop count of 0, makes viewers repeat the
			// animation. It is written once, after the global table.
			out.write("NETSCAPE2.0".getBytes());
			out.write(3); // Sub-block size.
			out.write(1); // Loop sub-block ID.
			writeShort(0); // Loop indefinitely.
			out.write(0); // Block terminator.
		}

		// Write graphics control extension data.
		out.write(0x21); // Extension introducer.
		out.write(0xf9); // Graphics control extension.
		out.write(4); // Block size.
		out.write(0); // Packed fields. No transparency.
		// The delay is in hundredths of a second, so 25 is 250 ms. frameDelay is ignored.
		writeShort(25); // Frame delay (250 ms).
		out.write(0); // Transparent color index.
		out.write(0); // Block terminator.

		// Write the image header data.
		out.write(0x2c);
		// Each frame covers the full screen from 0,0.
		writeShort(0);
		writeShort(0);
		writeShort(width);
		writeShort(height);

		// Write the color table for every frame after the first one.
		if (frameCount == 0) {
			// Write the flag containing size and flags for each image.
			out.write(0);
		}
		else {
			// Write the local color table flag.
			out.write(0x87); // Local color table, 256 entries.

			// Each frame is quantized anew, so later frames carry their own table after the 0x87
			// flag (local table, size field 7, 256 entries). The first frame uses the global
			// table.
			writeColorTable();
		}

		// Encode and write image to the output.
		LzwEncoder encoder = new LzwEncoder(width, height, indexedPixels, 8);
		// The minimum LZW code size is 8 bits, matching the 256-entry table.
		encoder.encode(out);

		// Adding the frame is now finished.
		++frameCount;
	}

	/**
	 * Finishes the data stream and closes the stream.
	 *
	 * @throws IOException
	 *             is thrown if there is a problem writing the output stream
	 */
	public final void finish() throws IOException {
		if (out != null) {
			// ';' is the GIF trailer byte. out is cleared after closing, so a second finish does
			// nothing.
			out.write(';');
			out.flush();
			out.close();
			out = null;
		}
	}

	// === private methods ===

	/**
	 * Writes out the color table palette.
	 *
	 * @throws IOException
	 *             is thrown if the palette can't be ouput to the stream
	 */
	private void writeColorTable() throws IOException {
		out.write(colorTable);
	}

	/**
	 * Write a 16-bit little-endian value to the stream.
	 */
	private void writeShort(int pValue) throws IOException {
		// 320 is written as 0x40 then 0x01.
		out.write(pValue & 0xff);
		out.write((pValue >> 8) & 0xff);
	}
}
