/*
 * Tests image loading on in-memory data: BufferedStreamReader on a file that ends early,
 * ImageLoadTask decoding a JPEG onto an IntBitmap, and PgmImage on a header that is cut short.
 * MemoryFile plugs into FileConnection2 so that every open returns the same object and reads serve
 * its bytes. The task test installs it as FileConnection2.provider.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class ImageLoadingTest {

	@Test
	void readerStopsWhenTheFileEndsShortOfItsLength() {
		Vector finished = new Vector();
		// A 10-byte file opened with a 20-byte buffer and a length of 20, so the data ends before
		// the read is complete; finished records each call of the callback.
		BufferedStreamReader reader = BufferedStreamReader.open(new MemoryFile(new byte[10]), new byte[20], 20, 20480,
				finished::addElement);
		assertFalse(reader.isReady());
		// busy tells the loading task that reading failed
		assertTrue(reader.isBusy());
		// The failed read calls the callback exactly once.
		assertEquals(1, finished.size());
	}

	@Test
	void loadTaskDrawsOnTheGivenSurface() throws Exception {
		byte[] data = JpegCodecTest.jpeg(JpegCodecTest.gradient(false), false);
		// Any path the task opens then gives these JPEG bytes.
		FileConnection2.provider = new MemoryFile(data);
		IntBitmap surface = new IntBitmap(JpegCodecTest.W, JpegCodecTest.H);
		ImageLoadTask task = new ImageLoadTask("/root1/a.jpg", new SizeConstraint(), surface, new SizeConstraint(), 0);
		// Spins until isReady returns false before the error and the surface are read.
		while (task.isReady()) {
		}
		assertNull(task.getError());
		BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
		for (int y = 0; y < JpegCodecTest.H; y++) {
			for (int x = 0; x < JpegCodecTest.W; x++) {
				// Each pixel must be within 8 of ImageIO's decoding of the same bytes.
				JpegCodecTest.assertClose(ref.getRGB(x, y), surface.getPixels()[x + y * JpegCodecTest.W], 8);
			}
		}
	}

	@Test
	void pgmCutInItsHeaderGivesNoImage() {
		// cut inside a comment line, and inside a number
		for (String head : new String[] { "P5\n# logo", "P5\n16" }) {
			// The timeout turns a read that never returns into a failure; each cut header must
			// give null.
			assertTimeoutPreemptively(Duration.ofSeconds(5),
					() -> assertNull(PgmImage.readPgm(new ByteArrayInputStream(head.getBytes()))));
		}
	}

	/** A file whose content is the given bytes. */
	static class MemoryFile extends FileConnection2 {
		private final byte[] data;

		MemoryFile(byte[] data) {
			super("/root1/a.jpg", 1);
			this.data = data;
		}

		/**
		 * Every open returns this same object, so any path reads data.
		 */
		protected FileConnection2 doOpen(String path, int mode) {
			return this;
		}

		protected InputStream doOpenInput() {
			return new ByteArrayInputStream(data);
		}

		/**
		 * Reports the real byte count, shorter than what a caller may ask for.
		 */
		protected long doGetSize() {
			return data.length;
		}

		protected void doClose() {
		}

		protected String doNormalize(String path) {
			return path;
		}

		/**
		 * The other operations do nothing or return null, 0 or false; these tests only open, read,
		 * size and close.
		 */
		protected String[] doListRoots() {
			return null;
		}

		protected OutputStream doOpenOutput() {
			return null;
		}

		protected void doCreate() {
		}

		protected void doDelete() {
		}

		protected boolean doExists() {
			return false;
		}

		protected long doGetDirectorySize(boolean includeSubDirs) {
			return 0;
		}

		protected long doGetAvailable() {
			return 0;
		}

		protected String[] doListChildren(String mask) {
			return null;
		}

		protected String[] doListNames() {
			return null;
		}

		protected void doMkdir() {
		}
	}
}
