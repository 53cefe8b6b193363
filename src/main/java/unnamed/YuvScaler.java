/*
 * Scales, rotates and converts a YUV source into an ARGB raster, taking the source a batch of rows
 * at a time. The constructor fixes 12-bit fixed-point steps through the source. It also derives,
 * from the orientation, a start point and per-column and per-row direction vectors in the target.
 * Each renderRows call gets the next batch at the top of the planes and emits every output row
 * whose two neighbouring source rows are present, blending them bilinearly. The last row of a
 * batch is copied aside so the next batch can finish rows that straddle the boundary, so batches
 * must arrive in source order.
 */
package unnamed;

public final class YuvScaler {
	/** planes of source image */
	private int yPlane [], uPlane [], vPlane [];
	/** stride of luminanance plane (number of int's between rows of pixels) */
	private int stride;
	/** stride of chrominance planes */
	public int chromaStride = 0;
	/** how much to shift when addressing chroma */
	public int chromaShiftX = 0, chromaShiftY = 0;

	/** rect in source planes to scale */
	private Rect sourceRect;
	/** destination raster */
	private Raster target;
	/** pixel array of destination raster & its width */
	private int pixels [], targetStride;

	/** 
	 * output width and height in pixels, and source steps per output pixel
	 * (luma x, luma y and chroma x) in fixed point with 12 fraction bits
	 */
	private int outWidth, outHeight, stepX, stepY, chromaStepX;

	/** source rows received so far, and target position of the next output row */
	private int currentRow, startX = 0, startY = 0;
	/** internals for moving x (col) in target, one way or the other */
	private int colDx = 0, colDy = 0;
	/** likewise but for moving from one source row to the next in target */
	private int rowDx = 0, rowDy = 0;

	/** orientation of destination rect with respect to source rect */
	private int mode;
	/** copy of the last source row of the previous batch */
	private int rowYBuf [], rowUBuf [], rowVBuf [];
	/**
	 * srcPos is the absolute source y of the next output row in 12-bit fixed point; rowsDone
	 * counts output rows written and stops output at outHeight.
	 */
	private int srcPos, rowsDone;
	/**
	 * True when the previous batch's last row sits in the row buffers and may still be the upper
	 * row of a blend.
	 */
	private boolean rowCached;

	public YuvScaler (YuvImage ycbcr, Rect crop, Raster raster, Rect scale, int orientation) {
		int [][] planes = ycbcr.planes;
		yPlane = planes [0];
		uPlane = planes [1];
		vPlane = planes [2];

		chromaStride = ycbcr.planeWidth;
		chromaShiftX = ycbcr.shiftX;
		chromaShiftY = ycbcr.shiftY;

		stride = ycbcr.stride;
		sourceRect = crop;

		target = raster;
		pixels = (int[]) target.getPixels();
		targetStride = target.pixelWidth;

		mode = orientation;

		rowYBuf = new int [stride];
		rowUBuf = new int [stride];
		rowVBuf = new int [stride];

		int height = sourceRect.bottom - sourceRect.top;
		int width = sourceRect.right - sourceRect.left;

		// Modes 1 and 3 turn the image a quarter turn, so a source row runs along a target column
		// and the output width and height come from the scale rect's height and width.
		switch (mode) {
			case 0: case 2:
			// Rects are inclusive. The minus one keeps the step just under the exact ratio: a clip
			// 0..640 onto 0..320 gives 8191, not 8192, so the last output reads column 639 and its
			// neighbour 640 instead of running past the edge.
			stepX = (width * 4096 - 1) / (scale.right - scale.left);
			stepY = (height * 4096 - 1) / (scale.bottom - scale.top);
			outWidth = scale.width();
			outHeight = scale.height();
			// Chroma steps across the subsampled width; with chromaShiftX 1 the same 640 into 320
			// gives (320*4096-1)/320 = 4095.
			chromaStepX = ((width >>> chromaShiftX) * 4096 - 1) / (scale.right - scale.left);
		
			break;
			case 3: case 1:
			stepX = (width * 4096 - 1) / (scale.bottom - scale.top);
			stepY = (height * 4096 - 1) / (scale.right - scale.left);
			outWidth = scale.height();
			outHeight = scale.width();
			chromaStepX = ((width >>> chromaShiftX) * 4096 - 1) / (scale.bottom - scale.top);
		}

		// pick where to start in target and directions to increment x, y
		// within the target.
		switch (mode) {
			case 0:	// not rotated: start at top left
			startX=scale.left;
			startY=scale.top;
			colDx=1;
			colDy=0;
			rowDx=0;
			rowDy=1;
			break;

			case 1: // rotated east: start at top right
			startX=scale.right;
			startY=scale.top;
			colDx=0;
			colDy=1;
			rowDx=-1;
			rowDy=0;
			break;

			case 2: // rotated south: start at bottom right
			startX=scale.right;
			startY=scale.bottom;
			colDx=-1;
			colDy=0;
			rowDx=0;
			rowDy=-1;
			break;

			case 3: // rotated west: start at bottom left
			startX=scale.left;
			startY=scale.bottom;
			colDx=0;
			colDy=-1;
			rowDx=1;
			rowDy=0;
			break;
			
		}

		// srcPos starts at the crop top, so output row 0 samples source row sourceRect.top.
		currentRow = 0;
		rowsDone = 0;
		srcPos = sourceRect.top * 4096;
		rowCached = false;
	}

	/**
	 * currentRow counts delivered rows, so top is the absolute index of this batch's first row,
	 * which sits at offset 0 of the planes.
	 */
	public final void renderRows (int rows) {
		int top = currentRow;
		// Advanced even for batches skipped below, so later batches keep the right absolute
		// position.
		currentRow += rows;

		if ((top + rows <= sourceRect.top) || (top > sourceRect.bottom) || (rows<1))
			return; 
		// blend the cached last row of the previous batch with the first new row
		if (rowCached) {
			int pos, idx, wy;
			while (true) {
				// Position relative to the cached row, absolute row top-1; only idx 0 lies between
				// it and the batch's row 0, so anything further is left to the main loop.
				pos = srcPos - (top-1)*4096;
				wy = (pos>>>4) & 0xff;
				idx = pos>>>12;
				if (idx+1 > 1) break;
				if (rowsDone >= outHeight) break;
				switch (target.width) {
					case 1:
					// Blends the cached row (luma and chroma both at offset 0 of the buffers) with
					// the batch's row 0, wy weighting the new row.
					convertPixels (rowYBuf, rowUBuf, rowVBuf, yPlane, uPlane, vPlane, 0, 0, wy);
					break;
					default:
					convertPixelsToTarget (rowYBuf, rowUBuf, rowVBuf, yPlane, uPlane, vPlane, 0, 0, wy);
				}
				rowsDone++;
				srcPos += stepY;
			}
		}

		int idx=1, pos, wy;
		while (true) {
			// idx is the batch-relative upper row and wy the top 8 of the 12 fraction bits,
			// weighting row idx+1; e.g. pos 0x1880 gives idx 1 and wy 136.
			pos = srcPos - top*4096;
			wy = (pos>>>4) & 0xff;
			idx=pos>>>12;

			if (idx+1 >= rows) break; // we don't know the next row yet (or we're done)
			if (rowsDone >= outHeight) break;
		
			// A target width of 1 selects the direct store into the pixel array; any other width
			// goes through setArgb.
			switch (target.width) {
				case 1:
				convertPixels (yPlane, uPlane, vPlane, yPlane, uPlane, vPlane, idx*stride, (idx+1)*stride, wy);
				break;
				default:
				convertPixelsToTarget (yPlane, uPlane, vPlane, yPlane, uPlane, vPlane, idx*stride, (idx+1)*stride, wy);
			}
			rowsDone++;
			srcPos += stepY;
		}
		
		// keep the last row so the next batch can blend with it
		if (idx+1 == rows) {
			for (int i=0; i<stride; i++) {
				rowYBuf[i] = yPlane[(rows-1)*stride+i];
				rowUBuf[i>>>chromaShiftX] = uPlane[(rows-1>>>chromaShiftY)*chromaStride+(i>>>chromaShiftX)];
				rowVBuf[i>>>chromaShiftX] = vPlane[(rows-1>>>chromaShiftY)*chromaStride+(i>>>chromaShiftX)];
			}
			rowCached = true;
		}
		else rowCached = false;
	}

	// blends two source rows, converts to rgb and writes straight into the pixel array
	private void convertPixels (int srcY0 [], int srcU0 [], int srcV0 [], int srcY1 [], int srcU1 [], int srcV1 [], int off0, int off1, int wy) {
		int srcX, chromX;
		int wx0 = 256 - wy;
		int ux, kx = 0;
		int r2 = 0, g2 = 0, b2 = 0, y, u, v;

		int dstX = startX, dstY = startY;

		// Chroma offsets split each luma offset into column and row and shift both by the
		// subsampling; an offset of 0 maps to 0.
		int chromSN0 = (off0%stride>>>chromaShiftX) + (off0/stride>>>chromaShiftY)*chromaStride;
		int chromSN1 = (off1%stride>>>chromaShiftX) + (off1/stride>>>chromaShiftY)*chromaStride;
		int posx = sourceRect.left*4096, chromPos = (sourceRect.left>>>chromaShiftX)*4096;

		for (int i=0; i<outWidth; i++) {
			kx = posx>>>4 & 0xff;
			srcX = posx>>>12;
			ux = chromPos>>>4 & 0xff;

			chromX = chromPos>>>12;

			// kx and 256-kx sum to 256, as do wx0 and wy, so the weights total 65536 and the shift
			// by 16 returns to sample scale.
			y = ((srcY0[off0+srcX]*(256-kx)+srcY0[off0+srcX+1]*kx)*wx0+(srcY1[off1+srcX]*(256-kx)+srcY1[off1+srcX+1]*kx)*wy)>>16;
			u = ((srcU0[chromSN0+chromX]*(256-ux)+srcU0[chromSN0+chromX+1]*ux)*wx0+(srcU1[chromSN1+chromX]*(256-ux)+srcU1[chromSN1+chromX+1]*ux)*wy)>>16;
			v = ((srcV0[chromSN0+chromX]*(256-ux)+srcV0[chromSN0+chromX+1]*ux)*wx0+(srcV1[chromSN1+chromX]*(256-ux)+srcV1[chromSN1+chromX+1]*ux)*wy)>>16;
			// Only luma gets 128 added; u and v enter as signed values around zero, and the
			// constants are the usual YCbCr-to-RGB factors (about 1.402, 0.344, 0.714, 1.772) in
			// 16.16 fixed point.
			y+=128;
			r2 = y;

			r2 += (91881*v)>>16;
			if (r2<0) r2=0;
			else if (r2>255) r2=255;

			g2 = y;
			g2 -= (22554*u + 46802*v)>>16;
			if (g2<0) g2=0;
			else if (g2>255) g2=255;

			b2=y;
			b2+=(116130*u)>>16;
			if (b2<0) b2=0;
			else if (b2>255) b2=255;

			// Opaque ARGB with each channel already clamped to 0-255.
			pixels[dstX + dstY*targetStride] = 0xff000000 | (r2<<16) | (g2<<8) | b2;

			dstX += colDx;
			dstY += colDy;
			posx += stepX;
			chromPos += chromaStepX;

		}
		// The next call starts one target row, or column when rotated, further on.
		startX += rowDx;
		startY += rowDy;
	}

	// same as convertPixels, but writes through the raster
	private void convertPixelsToTarget (int srcY0 [], int srcU0 [], int srcV0 [], int srcY1 [], int srcU1 [], int srcV1 [], int off0, int off1, int wy) {
		int srcX, chromX;
		int wx0 = 256 - wy;
		int ux, kx = 0;
		int r2 = 0, g2 = 0, b2 = 0, y, u, v;

		int dstX = startX, dstY = startY;

		int chromSN0 = (off0%stride>>>chromaShiftX) + (off0/stride>>>chromaShiftY)*chromaStride;
		int chromSN1 = (off1%stride>>>chromaShiftX) + (off1/stride>>>chromaShiftY)*chromaStride;
		int posx = sourceRect.left*4096, chromPos = (sourceRect.left>>>chromaShiftX)*4096;

		for (int i=0; i<outWidth; i++) {
			kx = posx>>>4 & 0xff;
			srcX = posx>>>12;
			ux = chromPos>>>4 & 0xff;

			chromX = chromPos>>>12;

			y = ((srcY0[off0+srcX]*(256-kx)+srcY0[off0+srcX+1]*kx)*wx0+(srcY1[off1+srcX]*(256-kx)+srcY1[off1+srcX+1]*kx)*wy)>>16;
			u = ((srcU0[chromSN0+chromX]*(256-ux)+srcU0[chromSN0+chromX+1]*ux)*wx0+(srcU1[chromSN1+chromX]*(256-ux)+srcU1[chromSN1+chromX+1]*ux)*wy)>>16;
			v = ((srcV0[chromSN0+chromX]*(256-ux)+srcV0[chromSN0+chromX+1]*ux)*wx0+(srcV1[chromSN1+chromX]*(256-ux)+srcV1[chromSN1+chromX+1]*ux)*wy)>>16;
			y+=128;
			r2 = y;

			r2 += (91881*v)>>16;
			if (r2<0) r2=0;
			else if (r2>255) r2=255;

			g2 = y;
			g2 -= (22554*u + 46802*v)>>16;
			if (g2<0) g2=0;
			else if (g2>255) g2=255;

			b2=y;
			b2+=(116130*u)>>16;
			if (b2<0) b2=0;
			else if (b2>255) b2=255;

			target.setArgb(dstX, dstY, 0xff000000 | (r2<<16) | (g2<<8) | b2);

			dstX += colDx;
			dstY += colDy;
			posx += stepX;
			chromPos += chromaStepX;

		}
		startX += rowDx;
		startY += rowDy;
	}

}
