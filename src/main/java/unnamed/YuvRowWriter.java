/*
 * Scales a clip rectangle of a YCbCr image to fill a destination rectangle of an ARGB IntBitmap,
 * converting to RGB and turning the output by a multiple of a quarter turn on the way. Rows arrive
 * in bands in the plane arrays taken in the constructor, and each advance call writes every output
 * row whose two source rows it can see, using bilinear 10-bit fixed-point positions. The last row
 * of a band is kept in carry arrays so output rows between two bands can blend across the seam.
 * Calls must follow image order, since rowPos, outRow, primed and outIndex carry progress between
 * them.
 */
package unnamed;

public final class YuvRowWriter {

    private int[] pixels;
    private int imageWidth;
    private int rectWidth;
    private int rectHeight;
    private int clipWidth;
    private int clipHeight;
    /**
     * Output row length and row count before rotation; quarter turns swap the destination's width
     * and height.
     */
    private int outW;
    private int outH;
    private int outIndex;
    private int step;
    private int rowSkip;
    private YCbCrImage image;
    private Rect clip;
    private Rect dest;
    private boolean primed;
    private int[] carryY;
    private int[] carryCb;
    private int[] carryCr;
    private int[] planeY;
    private int[] planeCb;
    private int[] planeCr;
    private int rowPos = 0;
    private int outRow;

    public YuvRowWriter(YCbCrImage image,
            Rect clip,
            Surface surface,
            Rect dest,
            int rotation) {

        // Only ARGB int images (kind 1) can be written to.
        if (surface.kind != 1) {
            throw new IllegalArgumentException(
                    "ImageRowWriter: Only ImageArgb supported.");
        }

        this.clip = clip;
        this.dest = dest;
        this.image = image;
        this.planeY = image.planes[0];
        this.planeCb = image.planes[1];
        this.planeCr = image.planes[2];
        this.carryY = new int[this.image.lumaWidth];
        this.carryCb = new int[this.image.chromaWidth];
        this.carryCr = new int[this.image.chromaWidth];

        this.imageWidth = surface.getWidth();
        this.rectWidth = this.dest.getWidth();
        this.rectHeight = this.dest.getHeight();
        this.pixels = ((IntBitmap) surface).getPixels();

        switch (rotation) {

            // Rotation 0 runs left to right from the top-left corner. Example: imageWidth 240,
            // outW 100 gives rowSkip 140, from one row's end to the next row's start.
            case 0: {
                this.outW = this.rectWidth;
                this.outH = this.rectHeight;
                this.outIndex = dest.left + dest.top * this.imageWidth;
                this.step = 1;
                this.rowSkip = this.imageWidth - this.outW;
                break;
            }

            // Rotation 1 writes each output row as a column, downward from the top-right corner, a
            // clockwise quarter turn; rowSkip undoes the outW steps down and moves one column
            // left.
            case 1: {
                this.outW = this.rectHeight;
                this.outH = this.rectWidth;
                this.outIndex = dest.right + dest.top * this.imageWidth;
                this.step = this.imageWidth;

                this.rowSkip =
                        -this.imageWidth * this.outW - 1;
                break;
            }

            // Rotations 2 and 3 mirror 0 and 1, starting from the bottom corners and running the
            // other way; 3 is a counter-clockwise quarter turn.
            case 2: {
                this.outW = this.rectWidth;
                this.outH = this.rectHeight;
                this.outIndex = dest.right + dest.bottom * this.imageWidth;
                this.step = -1;
                this.rowSkip = -(this.imageWidth - this.outW);
                break;
            }

            case 3: {
                this.outW = this.rectHeight;
                this.outH = this.rectWidth;
                this.outIndex = dest.left + dest.bottom * this.imageWidth;
                this.step = -this.imageWidth;
                this.rowSkip =
                        this.imageWidth * this.outW + 1;
                break;
            }
            default:
                throw new IllegalArgumentException(
                        "ImageRowWriter: Illegal rotation value.");
        }

        this.clipWidth = clip.right - clip.left + 1;
        this.clipHeight = clip.bottom - clip.top + 1;
    }

    /**
     * numRows is the count of new rows now at the start of each plane array; skip, the old rowPos,
     * is the image row held at local row 0.
     */
    public final void advance(int numRows) {

        int skip = this.rowPos;
        this.rowPos += numRows;
        int py = -1;
        int ny = -1;
        int offNy = -1;

        // Bands wholly above the clip or below it, and empty calls, only move rowPos forward.
        if (this.rowPos <= this.clip.top
                || skip > this.clip.bottom
                || numRows <= 0) {
            return;
        }

        // Output rows whose upper source row is the previous band's last row blend its carried
        // copy with row 0 of this band.
        if (this.primed) {

            while (this.outRow < this.outH) {

                // Source row in 10-bit fixed point, spreading clip.top to clip.bottom over outH
                // rows; outH must be at least 2. Example: clip.top 0, clipHeight 5, outH 9: outRow
                // 1 gives 512, row 0 with offNy 128, halfway to row 1.
                int ofs = (this.clip.top << 10)
                        + (int) ((((long) this.outRow * (this.clipHeight - 1)) << 10)
                        / (this.outH - 1));
                offNy = (ofs >>> 2) & 0xff;
                // py is 0 when the source row is skip - 1, the carried one; a positive py is left
                // to the next loop.
                py = (ofs >>> 10) - skip + 1;

                if (py > 0) {
                    break;
                }

                this.writeRow(this.carryY, this.carryCb, this.carryCr,
                        this.planeY, this.planeCb, this.planeCr,
                        0, 0,
                        offNy);

                this.outRow++;
            }
        }

        while (this.outRow < this.outH) {

            int ofs = (this.clip.top << 10)
                    + (int) ((((long) this.outRow * (this.clipHeight - 1)) << 10)
                    / (this.outH - 1));
            offNy = (ofs >>> 2) & 0xff;
            // py and ny are rows local to this band; both must be present, so the loop stops once
            // ny reaches numRows.
            py = (ofs >>> 10) - skip;

            ny = py + 1;

            if (ny >= numRows) {
                break;
            }

            this.writeRow(this.planeY, this.planeCb, this.planeCr,
                    this.planeY, this.planeCb, this.planeCr,
                    py * this.image.lumaWidth,
                    ny * this.image.lumaWidth,
                    offNy);

            this.outRow++;
        }

        // A stop because the lower row is the first of the next band means this band's last row is
        // needed again, so it is copied into the carry arrays.
        if (py + 1 == numRows) {

            int from = numRows * this.image.lumaWidth - 1;

            for (int i = this.image.lumaWidth - 1; i >= 0; i--) {
                this.carryY[i] = this.planeY[from--];
            }

            // The band holds numRows >> chromaShiftY chroma rows; with 16 rows and chromaShiftY 1,
            // chroma row 7 is saved.
            from = (numRows >> this.image.chromaShiftY) * this.image.chromaWidth - 1;

            for (int i = this.image.chromaWidth - 1; i >= 0; i--) {
                this.carryCb[i] = this.planeCb[from];
                this.carryCr[i] = this.planeCr[from--];
            }

            this.primed = true;

        } else {
            this.primed = false;
        }

        // The final output row falls exactly on clip.bottom with offNy 0, so the carried row
        // serves as both upper and lower row.
        if (this.outRow == this.outH - 1 && this.primed) {

            this.writeRow(this.carryY, this.carryCb, this.carryCr,
                    this.carryY, this.carryCb, this.carryCr,
                    0, 0,
                    offNy);
        }
    }

    /**
     * Writes outW pixels, weighting the lower row (next arrays from offNext) by offNextRow out of
     * 256 against the upper row, then moves outIndex to the next row; needs outW of at least 2.
     */
    private void writeRow(int[] curY,
            int[] curCb,
            int[] curCr,
            int[] nextY,
            int[] nextCb,
            int[] nextCr,
            int offCurrent,
            int offNext,
            int offNextRow) {

        int curYUV;
        int nextYUV;
        int startX;
        int endX;
        int inc;
        int offNextRowRev = 256 - offNextRow;

        // Pre-compute the maximum pixel offset to avoid the edge
        // cases with their additional tests in the loop body.
        //
        // Note: CbCr values have to be fixed-point adjusted,
        //       that's why there is a shift by
        //       (this.image.chromaShiftX + 10).
        //
        for (endX = this.outW;
                (((this.clip.left << 10)
                + (int) ((((long) (endX - 1)
                * (this.clipWidth - 1)) << 10)
                / (this.outW - 1)))
                >>> (10 + this.image.chromaShiftX)) >= this.image.chromaWidth - 1;
                endX--) {
            // Don't run loop body.
        }

        // Compute CbCr plane positions.
        //
        // Note: CbCr values have to be fixed-point adjusted,
        //       that's why there is a shift by this.image.chromaShiftX,
        //       and later by 10.
        //
        curYUV = offCurrent % this.image.lumaWidth;
        // Each luma offset's column and row are shifted down by the subsampling; offCurrent 3 *
        // lumaWidth with chromaShiftY 1 gives chroma row 1.
        curYUV = (curYUV >>> this.image.chromaShiftX)
                + ((offCurrent / this.image.lumaWidth) >>> this.image.chromaShiftY)
                * this.image.chromaWidth;
        nextYUV = offNext % this.image.lumaWidth;
        nextYUV = (nextYUV >>> this.image.chromaShiftX)
                + ((offNext / this.image.lumaWidth) >>> this.image.chromaShiftY)
                * this.image.chromaWidth;

        startX = this.clip.left << 10;
        // Source step per pixel in 10-bit fixed point so the last pixel lands on clip.right.
        // Example: clipWidth 100, outW 50 gives 99 * 1024 / 49 = 2068, about 2.02 columns.
        inc = ((this.clipWidth - 1) << 10) / (this.outW - 1);

        // Convert the pixels up to endX, whose color values are
        // blended between adjacent left and right samples.
        //
        int zx;
        int xc;
        int i;
        for (i = 0; i < endX; i++) {
            xc = (startX + (i * inc));
            zx = (xc >>> 2) & 0xff;
            xc = ((xc >>> this.image.chromaShiftX) >>> 2) & 0xff;

            // *** Interpolating and conversion from YUV to RGB:
            // Interpolate Y:
            int y = offNextRowRev * ((curY[offCurrent + ((startX + i * inc) >>> 10)] * (256 - zx)
                    + curY[offCurrent + ((startX + i * inc) >>> 10) + 1] * zx))
                    + offNextRow * ((nextY[offNext + ((startX + i * inc) >>> 10)] * (256 - zx)
                    + nextY[offNext + ((startX + i * inc) >>> 10) + 1] * zx));
            // The weights in each direction sum to 256, so the sum is 65536 times the sample and
            // >> 16 scales it back. Samples are centred on zero; adding 128 restores 0 to 255.
            y = (y >> 16) + 128;

            // Interpolate Cb and Cr
            int cb = (offNextRowRev * (curCb[curYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX))]
                    * (256 - xc) + curCb[curYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX)) + 1] * xc))
                    + offNextRow * (nextCb[nextYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX))]
                    * (256 - xc) + nextCb[nextYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX)) + 1] * xc);

            int cr = (offNextRowRev * (curCr[curYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX))]
                    * (256 - xc) + curCr[curYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX)) + 1] * xc))
                    + offNextRow * (nextCr[nextYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX))]
                    * (256 - xc) + nextCr[nextYUV + ((startX + i * inc) >>> (10 + this.image.chromaShiftX)) + 1] * xc);

            cb = cb >> 16;
            cr = cr >> 16;

            // Fixed-point conversion factors:
            // 91881  = 1.402   * 65536
            // 22554  = 0.34414 * 65536
            // 46802  = 0.71414 * 65536
            // 116130 = 1.772   * 65536
            int red = y + ((cr * 91881) >> 16);
            int grn = y - ((cb * 22554 + cr * 46802) >> 16);
            int blu = y + ((cb * 116130) >> 16);

            // Example: y 128, cb 0, cr 64 gives red 128 + 89 = 217, green 128 - 45 = 83 and blue
            // 128; results outside 0 to 255 are clamped.
            if (red < 0) {
                red = 0;
            } else if (red > 255) {
                red = 255;
            }
            if (grn < 0) {
                grn = 0;
            } else if (grn > 255) {
                grn = 255;
            }
            if (blu < 0) {
                blu = 0;
            } else if (blu > 255) {
                blu = 255;
            }

            this.pixels[this.outIndex] = 0xFF000000
                    | (red << 16)
                    | (grn << 8)
                    | blu;
            this.outIndex += this.step;
        }

        // *** Remaining pixels take the samples at the right clip edge ***

        // YUV conversion:
        int y;
        // From endX on, the next chroma sample would lie past the row's end, so these pixels take
        // column clip.right with no horizontal blend, luma from the upper row alone and chroma
        // blended only between rows, hence >> 8.
        for (; i < this.outW; i++) {
            xc = (this.clip.right >>> this.image.chromaShiftX);

            y = curY[offCurrent + this.clip.right] + 128;
            int cb = (offNextRowRev * curCb[curYUV + xc] + offNextRow * nextCb[nextYUV + xc]) >> 8;
            int cr = (offNextRowRev * curCr[curYUV + xc] + offNextRow * nextCr[nextYUV + xc]) >> 8;

            int red = y + ((cr * 91881) >> 16);
            int grn = y - ((cb * 22554 + cr * 46802) >> 16);
            int blu = y + ((cb * 116130) >> 16);

            if (red < 0) {
                red = 0;
            } else if (red > 255) {
                red = 255;
            }
            if (grn < 0) {
                grn = 0;
            } else if (grn > 255) {
                grn = 255;
            }
            if (blu < 0) {
                blu = 0;
            } else if (blu > 255) {
                blu = 255;
            }

            this.pixels[this.outIndex] = 0xFF000000
                    | (red << 16)
                    | (grn << 8)
                    | blu;
            this.outIndex += this.step;
        }

        // Shift one row.
        this.outIndex += this.rowSkip;
    }
}
