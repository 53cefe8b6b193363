/*
 * Checks a JPEG decoder against ImageIO. Each test encodes a generated image with ImageIO's JPEG
 * writer at quality 0.95, parses it with JpegMarkerReader and renders it with a TileRenderer into
 * an IntBitmap. The result is compared, channel by channel within a tolerance, with what ImageIO
 * reads back from the same bytes. Two further tests check marker scanning against the bounds of
 * the given bytes, and the MotionDetector's change ratio on equal and differing frames. The
 * helpers gradient, jpeg, decode and assertClose are shared by all of them.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class JpegCodecTest {

	/**
	 * Both sides are multiples of 16, so an image with 2x2 chroma sampling fills whole 16x16
	 * blocks.
	 */
	static final int W = 64, H = 48;
	/**
	 * Name of the ImageIO JPEG plugin's native metadata tree, whose componentSpec nodes carry each
	 * component's sampling factors.
	 */
	private static final String FORMAT = "javax_imageio_jpeg_image_1.0";

	@Test
	void decodesSubsampledAndFullChromaCloseToImageIO() throws Exception {
		// Pass 0 keeps the writer's default 2x2 chroma and pass 1 sets every component to 1x1; the
		// test expects the parser to report 1 for the first and 4 for the second.
		for (int full = 0; full < 2; full++) {
			byte[] data = jpeg(gradient(false), full == 1);
			assertEquals(full == 1 ? 4 : 1, JpegMarkerReader.parse(data, 0).subsampling);
			BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
			// A null source rectangle and rotation 0 decode the whole image at its own size.
			IntBitmap bitmap = decode(data, null, W, H, 0);
			for (int y = 0; y < H; y++) {
				for (int x = 0; x < W; x++) {
					// IntBitmap pixels are row-major, so (x, y) is at x + y * W.
					assertClose(ref.getRGB(x, y), bitmap.getPixels()[x + y * W], 8);
				}
			}
		}
	}

	@Test
	void cropsScalesAndRotates() throws Exception {
		byte[] data = jpeg(gradient(false), false);
		BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
		// The 32x24 crop at (8, 4) is halved to 16x12 and turned a quarter: a 12x16 bitmap.
		IntBitmap bitmap = decode(data, new Rect(8, 4, 39, 27), 12, 16, 1);
		for (int y = 0; y < 12; y++) {
			for (int x = 0; x < 16; x++) {
				// Each output pixel stands for a 2x2 source block, and it is compared with the
				// mean of that block's two diagonal pixels.
				int a = ref.getRGB(8 + 2 * x, 4 + 2 * y), b = ref.getRGB(9 + 2 * x, 5 + 2 * y);
				// Each channel is halved before adding, and the 0x7f7f7f mask drops the bit
				// shifted in from the channel above so that no sum carries across. Example:
				// channels 0xff and 0x01 give 0x7f + 0x00 = 0x7f against a true mean of 0x80, a
				// loss the tolerance absorbs.
				int mean = ((a >> 1) & 0x7f7f7f) + ((b >> 1) & 0x7f7f7f);
				// scaled pixel (x, y) lands in column 11 - y of row x
				assertClose(mean, bitmap.getPixels()[11 - y + x * 12], 12);
			}
		}
	}

	@Test
	void decodesPhotoSizedImagesToTheLastRowAndColumn() throws Exception {
		// 1504 rows (or columns) onto 1504: past row 1395 the source position in 10-bit fixed point
		// passes 2^31
		for (int tall = 0; tall < 2; tall++) {
			// Pass 0 is 1504 wide and 16 high; pass 1 is 16 wide and 1504 high.
			int w = tall == 1 ? 16 : 1504, h = tall == 1 ? 1504 : 16;
			BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Red and green follow a triangle wave of period 512, capped at 255 (x = 0
					// gives 255, 256 gives 0, 511 gives 255), so pixels near the far edge differ
					// from their neighbours and a wrong last row or column shows.
					img.setRGB(x, y, Math.min(255, Math.abs(x % 512 - 256)) << 16
							| Math.min(255, Math.abs(y % 512 - 256)) << 8 | 128);
				}
			}
			byte[] data = jpeg(img, false);
			BufferedImage ref = ImageIO.read(new ByteArrayInputStream(data));
			IntBitmap bitmap = decode(data, null, w, h, 0);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					assertClose(ref.getRGB(x, y), bitmap.getPixels()[x + y * w], 16);
				}
			}
		}
	}

	@Test
	void findsTheFrameHeaderInsideTheGivenBytesOnly() throws Exception {
		byte[] data = jpeg(gradient(false), false);
		// Both finders get the same start offset and third argument, and they must agree on the
		// frame header's offset.
		int sof = JpegMarkers.findStartOfFrame(data, 0, -64);
		assertNotEquals(-1, sof);
		assertEquals(sof, JpegUtils.findJpegSegment(data, 0, -64));
		// the same image 5 bytes into a larger array
		byte[] embedded = new byte[data.length + 5];
		System.arraycopy(data, 0, embedded, 5, data.length);
		// With the start offset at 5 the result moves by 5, so the offset returned counts from the
		// array's start.
		assertEquals(sof + 5, JpegMarkers.findStartOfFrame(embedded, 5, -64));
		// cut after the 0xFF of the first marker, and inside its length
		assertEquals(-1, JpegUtils.findJpegSegment(Arrays.copyOf(data, 3), 0, -64));
		// Five bytes keep the start marker, the next marker and one of its two length bytes, and
		// the finder must give -1 rather than read past the end.
		assertEquals(-1, JpegUtils.findJpegSegment(Arrays.copyOf(data, 5), 0, -64));
	}

	@Test
	void motionDetectorSeesOnlyChangedFrames() throws Exception {
		// gradient(true) inverts every bit, so each pixel of the second frame differs from the
		// first.
		byte[] frame = jpeg(gradient(false), false), other = jpeg(gradient(true), false);
		// as CameraScreen2 does: the first frame seeds the detector
		MotionDetector detector = new MotionDetector(JpegHeaderParser.fromBytes(frame));
		// The result of this first call is discarded, so the next call compares the frame with
		// itself.
		detector.changeRatio(frame, JpegHeaderParser.findSosOffset(frame));
		assertTrue(detector.changeRatio(frame, JpegHeaderParser.findSosOffset(frame)) < 0.02);
		assertTrue(detector.changeRatio(other, JpegHeaderParser.findSosOffset(other)) >= 0.02);
	}

	private static IntBitmap decode(byte[] data, Rect source, int w, int h, int rotation) {
		// The caller's w and h must be the size after crop, scale and rotation, since the bitmap
		// is the renderer's only output.
		IntBitmap bitmap = new IntBitmap(w, h);
		TileRenderer renderer = new TileRenderer(null);
		renderer.configure(JpegMarkerReader.parse(data, 0), source, bitmap, null, rotation);
		// The loop spins until isReady returns false, and the renderer must then report no error.
		while (renderer.isReady()) {
		}
		assertNull(renderer.getError());
		return bitmap;
	}

	static BufferedImage gradient(boolean inverted) {
		BufferedImage img = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				// Red runs 0..252, green 0..235 and blue 255..129 over 64x48, so no channel leaves
				// its byte. For the inverted image, ~ also flips the alpha bits, which a
				// TYPE_INT_RGB image does not store.
				int rgb = (x * 4) << 16 | (y * 5) << 8 | (255 - x * 2);
				img.setRGB(x, y, inverted ? ~rgb : rgb);
			}
		}
		return img;
	}

	/** ImageIO's writer samples chroma 2x2 by default; full sets every component to 1x1. */
	static byte[] jpeg(BufferedImage img, boolean full) throws Exception {
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		// ImageWriteParam accepts setCompressionQuality only in explicit mode and throws
		// IllegalStateException otherwise.
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(0.95f);
		IIOMetadata meta = writer.getDefaultImageMetadata(new ImageTypeSpecifier(img), param);
		if (full) {
			Node root = meta.getAsTree(FORMAT);
			NodeList specs = ((Element) root).getElementsByTagName("componentSpec");
			for (int i = 0; i < specs.getLength(); i++) {
				((Element) specs.item(i)).setAttribute("HsamplingFactor", "1");
				((Element) specs.item(i)).setAttribute("VsamplingFactor", "1");
			}
			// The DOM edits reach the metadata only through setFromTree.
			meta.setFromTree(FORMAT, root);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = ImageIO.createImageOutputStream(bytes);
		writer.setOutput(out);
		writer.write(null, new IIOImage(img, null, meta), param);
		// Closing the image output stream flushes its cache into bytes before they are read out.
		out.close();
		return bytes.toByteArray();
	}

	static void assertClose(int expected, int actual, int tolerance) {
		// Shifts 0, 8 and 16 select blue, green and red, so alpha is never compared. The first
		// channel beyond tolerance fails through assertEquals on both colours as hex. Example:
		// 0x102030 against 0x10202a differs by 6 in blue and passes at tolerance 8.
		for (int shift = 0; shift <= 16; shift += 8) {
			int e = (expected >> shift) & 0xff, a = (actual >> shift) & 0xff;
			if (Math.abs(e - a) > tolerance) {
				assertEquals(Integer.toHexString(expected & 0xffffff), Integer.toHexString(actual & 0xffffff));
			}
		}
	}
}
