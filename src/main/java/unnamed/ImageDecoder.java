/*
 * Decodes a chosen region of a JPEG frame in strips, scaled by an inverse DCT so the result fits a
 * destination rectangle. start must run first: it picks the scaler, converts the region to whole
 * MCUs, sizes a YuvImage that holds one strip and builds the StripWriter. Each isSelected call
 * then reads up to stripHeight MCU rows from the block stream, skipping blocks outside the region,
 * transforms them into the strip planes and hands the filled rows to the writer. A null source
 * marks the decoder as released, and release notifies every listener.
 */
package unnamed;

import java.util.Vector;

/*
 * Incremental JPEG image decoder. Decodes a strip of MCU rows per call,
 * applying the scaled inverse DCT and writing the result to the output Raster.
 * Supports the four YCbCr subsampling layouts the frame classifies.
 */
public final class ImageDecoder implements Selectable {
    /**
     * One decoded coefficient block lives here between decodeBlock and the following transform;
     * being static, it is shared by every instance.
     */
    private static final int[] scratch = new int[128];

    public JpegDecoder frame;
    public Idct blockScaler;
    public JpegBlockDecoder reader = new JpegBlockDecoder();
    public StripWriter output;

    public YuvImage coefficients;
    public int[] lumaPlane;
    public int[] crPlane;
    public int[] cbPlane;

    /**
     * After start, holds the region in MCU units, with right and bottom as the last MCU column and
     * row to decode, inclusive.
     */
    public Rect region;
    /**
     * Number of MCU rows decoded per isSelected call.
     */
    public int stripHeight;
    /**
     * MCU row of the stream to be read next; rows above region.top are counted too as they are
     * skipped.
     */
    public int currentRow = 0;
    /**
     * Scaled pixel width of one MCU in the strip buffer.
     */
    public int rowStride;
    /**
     * Scaled pixel height of one MCU, and so of one decoded MCU row in the strip.
     */
    public int mcuBytes;
    public Vector listeners = new Vector();
    public Raster source;

    public ImageDecoder(LoadListener listener) {
        // A null listener is simply not registered.
        if (listener != null) {
            this.listeners.addElement(listener);
        }
    }

    public final void start(JpegDecoder frame, Rect region, Raster source, Rect dest, int flags) {
        // A null region means the whole frame and a null dest the whole source raster.
        if (region == null) {
            region = new Rect(frame.width, frame.height);
        }
        if (dest == null) {
            dest = new Rect(source.pixelWidth, source.pixelHeight);
        }

        this.frame = frame;
        this.source = source;

        this.reader.setFrame(frame);

        double fitW = (double) dest.getWidth() / (double) region.getWidth();
        double fitH = (double) dest.getHeight() / (double) region.getHeight();

        // Scale by the looser axis so the decoded image covers dest on both axes; the writer
        // then shrinks it into dest.
        if (fitW >= fitH) {
            this.blockScaler = Idct.createIdct(region.getWidth(), dest.getWidth());
        } else {
            // Example: region 640x480 into dest 160x160 gives fitW 0.25 and fitH 0.33, so this
            // branch runs with the height pair 480 and 160.
            this.blockScaler = Idct.createIdct(region.getHeight(), dest.getHeight());
        }

        int blockW = frame.getMcuWidth();
        int blockH = frame.getMcuHeight();

        // Pixel edges become MCU indices: left and top round down, right and bottom round up then
        // step back one; with 16-pixel MCUs, left 20 and right 100 give columns 1 to 6.
        this.region = new Rect(region.left / frame.getMcuWidth(), region.top / blockH,
                IntMath.ceilDiv(region.right, blockW) - 1, IntMath.ceilDiv(region.bottom, blockH) - 1);

        // Example: a 16-pixel-wide MCU holds two 8-wide blocks, so with a scaler width of 4 it
        // occupies 8 strip pixels.
        this.rowStride = (blockW / 8) * this.blockScaler.width;
        this.mcuBytes = (blockH / 8) * this.blockScaler.height;
        // Strips aim at 16 scaled rows and are then halved unless already one MCU row: an mcuBytes
        // of 4 gives 16 / 4 = 4, halved to 2, while 8 gives 2, halved to 1.
        this.stripHeight = 16 / this.mcuBytes;

        if (this.stripHeight > 1) {
            this.stripHeight >>>= 1;
        }

        Rect adjusted = new Rect(region);
        // adjusted is the requested pixel region relative to the top-left corner of the first
        // decoded MCU; in the example above its left edge becomes 20 - 1 * 16 = 4.
        adjusted.translate(-this.region.left * blockW, -this.region.top * blockH);

        // The same region in scaled strip pixels, each coordinate multiplied by the scaler width
        // or height over 8; with scaler width 4 the left edge 4 becomes 2.
        Rect targetRect = new Rect(adjusted.getWidth() * this.blockScaler.width / 8,
                adjusted.getHeight() * this.blockScaler.height / 8);
        targetRect.setPosition((adjusted.left * this.blockScaler.width) / 8,
                (adjusted.top * this.blockScaler.height) / 8);

        // The buffer spans every MCU column of the region but only one strip of rows, and each
        // call fills it again from row 0.
        this.coefficients = new YuvImage(this.region.getWidth() * this.rowStride, this.stripHeight * this.mcuBytes,
                frame.subsampling);

        this.lumaPlane = this.coefficients.planes[0];
        this.cbPlane = this.coefficients.planes[1];
        this.crPlane = this.coefficients.planes[2];

        this.output = new StripWriter(this.coefficients, targetRect, source, dest, flags);
    }

    /**
     * Clears every reference, and since reader is cleared too, start cannot be run again on this
     * instance; each listener is then told the task finished, and nulling source last makes
     * isEnabled true for all later calls.
     */
    private void release() {
        this.frame = null;
        this.output = null;
        this.blockScaler = null;
        this.reader = null;
        this.coefficients = null;
        this.lumaPlane = null;
        this.cbPlane = null;
        this.crPlane = null;

        if (this.listeners != null) {
            for (int i = 0; i < this.listeners.size(); i++) {
                ((LoadListener) this.listeners.elementAt(i)).onTaskFinished(this);
            }
        }

        this.listeners = null;
        this.source = null;
    }

    private boolean isFinished() {
        // region.bottom is inclusive, so decoding is done only once currentRow passes it.
        return this.currentRow > this.region.bottom;
    }

    /**
     * Does nothing when already released; otherwise releases now, which still notifies the
     * listeners.
     */
    public final void cancel() {
        if (isEnabled()) {
            return;
        }
        this.source = null;
        release();
    }

    /**
     * True once source is null, that is after release or cancel; isSelected then does no work.
     */
    public final boolean isEnabled() {
        return this.source == null;
    }

    // Decode one strip of MCU rows
    public final boolean isSelected() {
        // Returns true while rows remain and false once finished or released; an exception
        // releases the decoder and still returns true, and a further call then returns false
        // through isEnabled.
        try {
            if (isFinished() || isEnabled()) {
                return false;
            }

            // writeRow counts scaled pixel rows filled in the strip buffer during this call; rows
            // above region.top add nothing, so a strip lying wholly above the region writes 0
            // rows.
            int writeRow = 0;
            // region.bottom is inclusive, so the last strip stops at bottom + 1.
            int endRow = this.currentRow + this.stripHeight;

            if (endRow > this.region.bottom) {
                endRow = this.region.bottom + 1;
            }

            while (this.currentRow < endRow) {
                if (this.currentRow >= this.region.top) {
                    if (this.region.left > 0) {
                        // MCUs left of the region are read past so the stream lines up with the
                        // region's first column.
                        this.reader.skipBlocks(this.region.left * this.frame.blocksPerMcu);
                    }

                    int writeCol = 0;
                    int mcuCount = this.region.getWidth();

                    switch (this.coefficients.subsampling) {
                        // Four luma blocks in a 2x2 grid, then one Cb and one Cr block; the
                        // stream's block order must match this read order, and each decodeBlock is
                        // followed by its transform because scratch is reused.
                        case 1:
                            while (mcuCount-- > 0) {
                                int lumaPos = this.coefficients.indexOf(0, writeCol, writeRow);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane, lumaPos,
                                        this.coefficients.width2);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane, lumaPos + this.blockScaler.width,
                                        this.coefficients.width2);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                // The bottom row of the 2x2 grid starts scaler height rows further
                                // down, counted with the luma row stride width2.
                                this.blockScaler.transform(scratch, this.lumaPlane,
                                        lumaPos + this.coefficients.width2 * this.blockScaler.height,
                                        this.coefficients.width2);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane,
                                        lumaPos + this.coefficients.width2 * this.blockScaler.height
                                                + this.blockScaler.width,
                                        this.coefficients.width2);

                                int chromaPos = this.coefficients.indexOf(1, writeCol, writeRow);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                // Chroma uses its own index and the planeWidth stride; one block
                                // per chroma plane covers the whole MCU.
                                this.blockScaler.transform(scratch, this.cbPlane, chromaPos,
                                        this.coefficients.planeWidth);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.crPlane, chromaPos,
                                        this.coefficients.planeWidth);

                                writeCol += this.rowStride;
                            }
                            break;

                        // Two luma blocks side by side, then Cb and Cr.
                        case 2:
                            while (mcuCount-- > 0) {
                                int lumaPos = this.coefficients.indexOf(0, writeCol, writeRow);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane, lumaPos,
                                        this.coefficients.width2);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane, lumaPos + this.blockScaler.width,
                                        this.coefficients.width2);

                                int chromaPos = this.coefficients.indexOf(1, writeCol, writeRow);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.cbPlane, chromaPos,
                                        this.coefficients.planeWidth);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.crPlane, chromaPos,
                                        this.coefficients.planeWidth);

                                writeCol += this.rowStride;
                            }
                            break;

                        // Two luma blocks stacked vertically, then Cb and Cr.
                        case 3:
                            while (mcuCount-- > 0) {
                                int lumaPos = this.coefficients.indexOf(0, writeCol, writeRow);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane, lumaPos,
                                        this.coefficients.width2);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane,
                                        lumaPos + this.coefficients.width2 * this.blockScaler.height,
                                        this.coefficients.width2);

                                int chromaPos = this.coefficients.indexOf(1, writeCol, writeRow);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.cbPlane, chromaPos,
                                        this.coefficients.planeWidth);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.crPlane, chromaPos,
                                        this.coefficients.planeWidth);

                                writeCol += this.rowStride;
                            }
                            break;

                        // One block per plane, all three written at the same index taken from
                        // indexOf for plane 0.
                        case 4:
                            while (mcuCount-- > 0) {
                                int pos = this.coefficients.indexOf(0, writeCol, writeRow);

                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.lumaPlane, pos, this.coefficients.width2);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.cbPlane, pos, this.coefficients.planeWidth);
                                this.reader.decodeBlock(scratch, this.blockScaler.scaleBits);
                                this.blockScaler.transform(scratch, this.crPlane, pos, this.coefficients.planeWidth);

                                writeCol += this.rowStride;
                            }
                            break;
                    }

                    // MCUs right of the region are skipped so the next row starts at column 0;
                    // with mcuCountX 10 and right 6, 3 MCUs are skipped.
                    if (this.region.right < this.frame.mcuCountX - 1) {
                        this.reader.skipBlocks((this.frame.mcuCountX - this.region.right - 1) * this.frame.blocksPerMcu);
                    }

                    writeRow += this.mcuBytes;
                } else {
                    // A row above the region is skipped whole: every MCU column times
                    // blocksPerMcu.
                    this.reader.skipBlocks(this.frame.mcuCountX * this.frame.blocksPerMcu);
                }

                this.currentRow++;
            }

            // The writer gets the number of filled rows, and is called even when that is 0.
            this.output.write(writeRow);

            // After the last strip the decoder releases itself and reports no further work.
            if (isFinished()) {
                release();
                return false;
            }

            return true;
        } catch (Exception ex) {
            // Any failure ends decoding: state is released and listeners notified before true is
            // returned.
            ex.printStackTrace();
            release();
            return true;
        }
    }
}
