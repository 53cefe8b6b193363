/*
 * Drives band-wise JPEG decoding into a raster. start picks an IDCT scale, finds the region of
 * interest in whole MCUs, and allocates a tile buffer of a few MCU rows with a renderer over it.
 * Each isSelected call decodes up to blockRows MCU rows into the buffer, skipping blocks outside
 * the region, and passes the filled height to the renderer. After the last row, or on an
 * exception, release drops the state, notifies listeners and nulls output, so isSelected returns
 * false from then on.
 */
package unnamed;

import java.util.Vector;

/** 
 * Decodes a jpeg a few mcu rows at a time and hands each band to a
 * renderer that scales and rotates it into the target raster.
 */
public final class ImageDecoder3 implements Selectable {
	/**
	 * Scratch coefficients for one block, shared by every instance since it is static.
	 */
	private static final int [] blockBuffer = new int [128];
	public JpegDecoder2 source;
	public Idct3 blockWriter;
	public HuffmanDecoder bitReader = new HuffmanDecoder();
	public YuvRenderer renderer;
	/** mcu rows decoded per step, and scaled pixel height of one mcu row */
	public int blockRows, blockRowHeight;
	public YCbCrImage tileBuffer;
	public int yPlane [], vPlane [], uPlane [];
	/** region of interest in whole mcus */
	public Rect blockRect;
	/** next mcu row to decode, and scaled pixel width of one mcu */
	public int rowIndex = 0, rowBytes;
	public Vector listeners = new Vector();
	public Raster output;
	public Throwable error;

	/** the listener may be null */
	public ImageDecoder3 (LoadListener lis) {
		if (lis != null) listeners.addElement(lis);
	}

	/**
	 * src defaults to the whole image and scale to the whole raster; must run before isSelected.
	 */
	public final void start (JpegDecoder2 source, Rect src, Raster dst, Rect scale, int orientation) {
		if (src == null) src = new Rect(source.width, source.height);
		if (scale == null) scale = new Rect(dst.pixelWidth, dst.pixelHeight);

		this.source = source;
		output = dst;

		bitReader.setFrame(source);

		// pick the idct scale from the dominant axis of the rotated target
		RectUtil.rotateIfNeeded(scale, orientation);
		// Between the two rotations scale is in source orientation, so its sides compare with src;
		// the axis with the larger ratio sets the IDCT output size.
		if ((double)scale.width() / (double)src.width() >= (double)scale.height() / (double)src.height())
			blockWriter = Idct3.create(src.width(), scale.width());
		else
			blockWriter = Idct3.create(src.height(), scale.height());
		RectUtil.rotateIfNeeded(scale, orientation);

		// region of interest in whole mcus
		int ww = source.getMcuWidth();
		int wh = source.getMcuHeight();
		// MCU index range covering src, inclusive at both ends; a right edge of 100 with 16-pixel
		// MCUs gives ceilDiv 7, minus 1, so last column 6.
		blockRect = new Rect (
			src.left / source.getMcuWidth(),
			src.top / wh,
			IntMath.ceilDiv(src.right, ww)-1,
			IntMath.ceilDiv(src.bottom, wh)-1
		);

		// size of one mcu after scaling by the idct
		rowBytes = (ww / 8)*blockWriter.width;
		// Scaled MCU size: MCU width or height in 8-pixel blocks times the transform's output
		// block size.
		blockRowHeight = (wh / 8)*blockWriter.height;
		// Bands hold at most 16 scaled rows, halved when more than one fits: MCU heights 16, 8, 4,
		// 2 give 1, 1, 2, 4 rows.
		blockRows = 16 / blockRowHeight;
		if (blockRows > 1) blockRows = blockRows >>> 1;
		// src made relative to the first decoded MCU and scaled by width/8 and height/8, so the
		// crop addresses tile-buffer coordinates.
		Rect offsets = new Rect(src);
		offsets.translate (-blockRect.left * ww, -blockRect.top * wh);
		Rect crop = new Rect(
			offsets.width() * blockWriter.width / 8,
			offsets.height() * blockWriter.height / 8
		);
		crop.offset(
			offsets.left * blockWriter.width / 8,
			offsets.top * blockWriter.height / 8
		);
		// Spans the region's MCU columns and one band of MCU rows; each band overwrites it from
		// the top.
		tileBuffer = new YCbCrImage (blockRect.width()*rowBytes, blockRows*blockRowHeight, source.subsampling);
		yPlane = tileBuffer.planes [0];
		uPlane = tileBuffer.planes [1];
		vPlane = tileBuffer.planes [2];
		renderer = new YuvRenderer (tileBuffer, crop, output, scale, orientation);
	}

	/**
	 * Listeners are nulled after notification, so a second call notifies nobody.
	 */
	private void release() {
		source = null;
		renderer = null;
		blockWriter = null;
		bitReader = null;
		tileBuffer = null;
		yPlane = uPlane = vPlane = null;

		if (listeners != null)
			for (int i=0; i<listeners.size(); i++)
				((LoadListener) listeners.elementAt(i)).onTaskFinished(this);
		listeners = null;

		output = null;
	}

	private boolean isFinished() { return (rowIndex > blockRect.bottom) ? true : false; }
	/**
	 * True once release has nulled output; isSelected then has no work.
	 */
	public final boolean isEnabled() { return (output==null) ? true : false; }

	/**
	 * Returns true while bands remain and false once finished or released; on an exception it
	 * records error, releases and returns true for that call.
	 */
	public final boolean isSelected() {
		try {
			// nothing to do once finished or released
			if (isFinished() || isEnabled()) return false;

			int sy = 0;
			// end is the smaller of rowIndex+blockRows and bottom+1, so the last band may be
			// shorter.
			int end=rowIndex+blockRows>blockRect.bottom ? blockRect.bottom+1 : rowIndex+blockRows;
			for (; rowIndex<end; rowIndex++) {
				// Rows above the region are decoded only to advance the bit stream, so sy stays 0
				// for them.
				if (rowIndex < blockRect.top) {
					// skip whole mcu rows above the region
					bitReader.skipBlocks(source.mcusPerRow * source.totalBlocks);
					continue;
				} else {
					if (blockRect.left > 0) {
						bitReader.skipBlocks (blockRect.left*source.totalBlocks);
					}
				}

				// sy is the band-relative pixel row; offset moves rowBytes per MCU across the
				// buffer.
				int spos = 0;
				int offset = 0;
				int cnt = blockRect.width();
				int dpos1 = 0;

				switch (tileBuffer.format) {

					// h2v2 sampling
					case 1:
					while (cnt-- > 0) {
						spos = tileBuffer.planeIndex(0, offset, sy);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos, tileBuffer.planeWidth);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos+blockWriter.width, tileBuffer.planeWidth);

						spos+=blockWriter.height*tileBuffer.planeWidth;
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos, tileBuffer.planeWidth);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos+=blockWriter.width, tileBuffer.planeWidth);

						spos = tileBuffer.planeIndex (1, offset, sy);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, uPlane, spos, tileBuffer.chromaWidth);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, vPlane, spos, tileBuffer.chromaWidth);

						offset += rowBytes;
					}
					break;

					// h2v1 sampling
					case 2:
					while (cnt-- > 0) {
						spos = tileBuffer.planeIndex(0, offset, sy);

						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos, tileBuffer.planeWidth);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos+=blockWriter.width, tileBuffer.planeWidth);

						spos = tileBuffer.planeIndex (1, offset, sy);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, uPlane, spos, tileBuffer.chromaWidth);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, vPlane, spos, tileBuffer.chromaWidth);

						offset += rowBytes;
					}
					break;

					// h1v2 sampling
					case 3:
					while (cnt-- > 0) {
						spos = tileBuffer.planeIndex(0, offset, sy);
						dpos1 = tileBuffer.planeWidth;
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos, dpos1);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos+dpos1*blockWriter.height, dpos1);

						spos = tileBuffer.planeIndex(1, offset, sy);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, uPlane, spos, tileBuffer.chromaWidth);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, vPlane, spos, tileBuffer.chromaWidth);

						offset += rowBytes;
					}
					break;

					// h1v1 sampling
					case 4:
					while (cnt-- > 0) {
						spos = tileBuffer.planeIndex(0, offset, sy);
						dpos1 = tileBuffer.planeWidth;
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, yPlane, spos, dpos1);

						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, uPlane, spos, tileBuffer.chromaWidth);
						bitReader.decodeBlock (blockBuffer, blockWriter.size);
						blockWriter.transform (blockBuffer, vPlane, spos, tileBuffer.chromaWidth);
						offset += rowBytes;
					}
					break;

				}

				// skip the mcus right of the region
				if (blockRect.right < source.mcusPerRow-1)
					bitReader.skipBlocks((source.mcusPerRow-blockRect.right-1)*source.totalBlocks);
				sy += blockRowHeight;
			}

			// sy is the count of buffer rows just filled, 0 for bands wholly above the region.
			renderer.advance(sy);

			if (isFinished()) {
				release();
				return false;
			}
		} catch (Exception ouch) {
			ouch.printStackTrace();
			error = ouch;
			release();
			return true;
		}
		return true;
	}
}
