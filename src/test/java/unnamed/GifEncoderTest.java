/*
 * Encodes three 16 by 12 frames with GifEncoder and a NeuQuant into memory. It then reads them
 * back with ImageIO's GIF reader and checks the frame count, the size and two sampled colours of
 * each frame.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;

class GifEncoderTest {

	/**
	 * One frame per colour: red, green and blue in turn.
	 */
	private static final int[] COLORS = { 0xff0000, 0x00ff00, 0x0000ff };

	@Test
	void writesOneFramePerImageWithItsColours() throws Exception {
		int width = 16, height = 12;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GifEncoder encoder = new GifEncoder(width, height, bytes, new NeuQuant(15));
		for (int f = 0; f < COLORS.length; f++) {
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				// left half: the frame's colour, right half: white
				pixels[i] = i % width < width / 2 ? COLORS[f] : 0xffffff;
			}
			encoder.addFrame(pixels, 100);
		}
		encoder.finish();

		ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		Iterator readers = ImageIO.getImageReaders(in);
		ImageReader reader = (ImageReader) readers.next();
		reader.setInput(in);
		assertEquals(COLORS.length, reader.getNumImages(true));
		for (int f = 0; f < COLORS.length; f++) {
			BufferedImage frame = reader.read(f);
			assertEquals(width, frame.getWidth());
			assertEquals(height, frame.getHeight());
			// x 2 lies in the left half, which is below 8, and x 14 in the white right half; both
			// are on row 5.
			assertClose(COLORS[f], frame.getRGB(2, 5));
			assertClose(0xffffff, frame.getRGB(width - 2, 5));
		}
	}

	/**
	 * Allows 24 levels of difference per channel for palette reduction; on a larger difference it
	 * compares hex strings so the failure shows both colours, and masking drops the alpha byte
	 * that getRGB adds.
	 */
	private static void assertClose(int expected, int actual) {
		for (int shift = 0; shift <= 16; shift += 8) {
			int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
			if (Math.abs(e - a) > 24) {
				assertEquals(Integer.toHexString(expected), Integer.toHexString(actual & 0xffffff));
			}
		}
	}
}
