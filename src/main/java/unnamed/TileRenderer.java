/*
 * Decodes a JPEG region strip by strip into a Surface. configure picks a scaled inverse transform,
 * converts the source rectangle to MCU units and sizes a YCbCr buffer that holds rowStep MCU rows.
 * Each isReady call decodes the next strip, transforms every block into that buffer and passes the
 * strip to the row writer. MCUs outside the region are passed to skipBlocks, so the scan decoder
 * keeps step with the MCU grid. When the last MCU row is done or a call fails, release drops the
 * working objects and notifies the listeners.
 */
package unnamed;

import java.util.Vector;

public final class TileRenderer
		implements Status {

	/**
	 * scratch buffer
	 */
	private static final int[] buffer = new int[128];

	private JpegDecoder source;

	private ScanDecoder sink = new ScanDecoder();

	private YuvRowWriter rowSink;

	private Idct transform;

	private YCbCrImage mcuLayout;

	private int[] planeA;

	private int[] planeC;

	private int[] planeB;

	private Rect rect;

	private int rowStep;

	private int rowIndex = 0;

	private int blockStride;

	private int blockRows;

	private Vector listeners = new Vector();

	private Surface input;

	private Throwable error;

	public TileRenderer(CompletionListener parent) {
		if (parent != null) {
			listeners.addElement(parent);
		}
	}

	public final void configure(JpegDecoder jpeg, Rect srcRect, Surface dst,
			Rect dstRect, int rotation) {
		if (srcRect == null) {
			srcRect = new Rect(jpeg.getWidth(), jpeg.getHeight());
		}
		if (dstRect == null) {
			dstRect = new Rect(dst.getWidth(), dst.getHeight());
		}
		source = jpeg;
		input = dst;

		sink.initialize(jpeg);
		RectUtil.rotateIfNeeded(dstRect, rotation);
		final double xScale = (double) dstRect.getWidth() / srcRect.getWidth();
		final double yScale = (double) dstRect.getHeight() / srcRect.getHeight();
		// The transform comes from the axis with the larger ratio. For a 640x480 source and a
		// 160x160 target, xScale 0.25 is below yScale 0.333, so the height pair 480 and 160 is
		// used.
		if (xScale >= yScale) {
			transform = Idct.createFor(srcRect.getWidth(), dstRect.getWidth());
		} else {
			transform = Idct.createFor(srcRect.getHeight(), dstRect.getHeight());
		}
		RectUtil.rotateIfNeeded(dstRect, rotation);

		final int mcuw = jpeg.getMcuWidth();
		final int mcuh = jpeg.getMcuHeight();
		// source rectangle in MCU units
		rect = new Rect(srcRect.left / jpeg.getMcuWidth(), srcRect.top
				/ mcuh, srcRect.right / mcuw, srcRect.bottom
				/ mcuh);
		// Gives the output samples per MCU. transform.rows is the width one block yields and cols
		// is its height, matching how isReady places neighbouring luma blocks.
		blockStride = (mcuw / 8) * transform.rows;
		blockRows = (mcuh / 8) * transform.cols;

		// Chooses how many MCU rows one strip holds. blockRows 16 gives 1; 8 gives 2, halved to 1;
		// 4 gives 4, halved to 2. The buffer is therefore 16 or 8 sample rows tall.
		rowStep = 16 / blockRows;
		if (rowStep > 1) {
			rowStep >>>= 1;
		}

		final Rect srcRect8 = new Rect(srcRect);
		srcRect8.offset(-rect.left * mcuw, -rect.top * mcuh);

		final Rect dirtyRect = new Rect(srcRect8.getWidth()
				* transform.rows / 8, srcRect8.getHeight()
				* transform.cols / 8);
		// Left and top are scaled to output samples and rounded up. With 16-pixel MCUs and a
		// source left of 100, the region starts 4 pixels into MCU 6; that stays 4 at 8 samples per
		// block and becomes 2 at 4.
		dirtyRect.moveTo((srcRect8.left * transform.rows + 7) / 8,
				(srcRect8.top * transform.cols + 7) / 8);

		mcuLayout = new YCbCrImage(rect.getWidth()
				* blockStride, rowStep * blockRows, jpeg.subsampling);
		planeA = mcuLayout.getPlanes()[0];
		planeC = mcuLayout.getPlanes()[1];
		planeB = mcuLayout.getPlanes()[2];

		rowSink = new YuvRowWriter(mcuLayout, dirtyRect,
				dst, dstRect, rotation);
	}

	/**
	 * Listeners is set to null after notifying, so a second release sends no further notices.
	 */
	private void release() {
		source = null;
		rowSink = null;
		transform = null;
		sink = null;
		mcuLayout = null;
		planeA = null;
		planeC = null;
		planeB = null;
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); i++) {
				((CompletionListener) listeners.elementAt(i))
						.onFinished(this);
			}
		}
		listeners = null;
		input = null;
	}

	private boolean isDone() {
		if (rowIndex > rect.bottom) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing once input is null, that is, before configure or after release.
	 */
	public final void cancel() {
		if (isBusy()) {
			return;
		}
		input = null;
		release();
	}

	public final boolean isBusy() {
		if (input == null) {
			return true;
		}
		return false;
	}

	public final boolean isReady() {

		try {
			if (isDone() || isBusy()) {
				return false;
			}

			int sy = 0;
			int o1 = 0;
			int o2 = 0;
			int end = rowIndex + rowStep;
			// rect.bottom is the last MCU row to decode, so the strip stops after it.
			if (end > rect.bottom) {
				end = rect.bottom + 1;
			}

			for (; rowIndex < end; rowIndex++) {
				final int y = rowIndex;
				// A row above the region is skipped as MCUs per row times blocks per MCU.
				if (y < rect.top) {
					// rows above the visible area are skipped
					sink.skipBlocks(source.getMcusPerRow()
							* source.getBlockCount());

					continue;
				}
				if (rect.left > 0) {
					sink.skipBlocks(rect.left
							* source.getBlockCount());
				}

				int numX = rect.getWidth();
				int mx;
				int index;

				// Each case reads the blocks of one MCU in stream order: four luma blocks as a 2x2
				// square, two side by side, two stacked, or one. Two chroma blocks follow, written
				// to planes 1 and 2.
				switch (mcuLayout.chromaFormat) {
				case 1:
					mx = 0;
					while (numX-- > 0) {
						index = mcuLayout.planeIndex(0, mx, o1);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index, mcuLayout.lumaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index + transform.rows,
								mcuLayout.lumaWidth);
						index += mcuLayout.lumaWidth
								* transform.cols;
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index, mcuLayout.lumaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index + transform.rows,
								mcuLayout.lumaWidth);

						index = mcuLayout.planeIndex(1, mx, o1);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeC, index, mcuLayout.chromaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeB, index, mcuLayout.chromaWidth);

						mx += blockStride;
					}
					break;
				case 2:
					mx = 0;
					while (numX-- > 0) {
						index = mcuLayout.planeIndex(0, mx, o1);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index, mcuLayout.lumaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index + transform.rows,
								mcuLayout.lumaWidth);

						index = mcuLayout.planeIndex(1, mx, o1);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeC, index, mcuLayout.chromaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeB, index, mcuLayout.chromaWidth);

						mx += blockStride;
					}
					break;
				case 3:
					mx = 0;
					while (numX-- > 0) {
						index = mcuLayout.planeIndex(0, mx, o1);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index, mcuLayout.lumaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA,
								index + mcuLayout.lumaWidth
										* transform.cols, mcuLayout.lumaWidth);

						index = mcuLayout.planeIndex(1, mx, o1);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeC, index, mcuLayout.chromaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeB, index, mcuLayout.chromaWidth);

						mx += blockStride;
					}
					break;
				case 4:
					mx = 0;
					while (numX-- > 0) {
						index = mcuLayout.planeIndex(0, mx, o1);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeA, index, mcuLayout.lumaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeC, index, mcuLayout.chromaWidth);
						sink.decodeBlock(buffer,
								transform.blockSize);
						transform.transform(buffer,
								planeB, index, mcuLayout.chromaWidth);

						mx += blockStride;
					}
					break;
				}

				// Skips the MCUs to the right of the region, so the next row starts at its first
				// block.
				if (rect.right < source.getMcusPerRow() - 1) {
					sink.skipBlocks((source.getMcusPerRow() - rect.right - 1)
							* source.getBlockCount());
				}

				// o1 counts the sample rows filled in this strip; rows above the region add
				// nothing to it.
				o1 += blockRows;
			}

			// Hands the writer the number of sample rows just filled. That number is zero when the
			// whole strip lay above the region.
			rowSink.advance(o1);

			if (isDone()) {
				release();
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			error = e;
			release();
		}
		return true;
	}

	public final Throwable getError() {
		return error;
	}
}
