/*
 * Splits a source bitmap once into corner bitmaps, one-pixel edge strips and a centre colour, so
 * drawInto can paint a frame of any size from them without the source. drawInto places the corners
 * first, then draws each strip pixel as a line across the gap between them, then fills the inside.
 * Rect edges are inclusive throughout, which is why widths and heights appear with plus or minus
 * 1. Scratch rectangles come from Rect.obtainEmpty and are handed back with release after use.
 */
package unnamed;

/**
 * Cuts an image into a nine-part frame around a stretch column at x = stretchX and a
 * stretch row at y = stretchY. Corners are copied as they are, one-pixel strips of that
 * column and row are repeated along the sides, and the crossing pixel fills the middle. Needs
 * stretchX below the image width and stretchY below its height, or the right and
 * bottom pieces get negative sizes.
 */
public final class ImageBorders {

    private IntBitmap topLeft;
    private IntBitmap topRight;
    private IntBitmap bottomLeft;
    private IntBitmap bottomRight;
    public final IntBitmap topEdge;
    public final IntBitmap leftEdge;
    public final IntBitmap rightEdge;
    public final IntBitmap bottomEdge;
    private int centerColor;

    public ImageBorders(IntBitmap image,
            int stretchX,
            int stretchY) {

        // Example: a 10 by 8 image with stretchX 4 and stretchY 3 gives corners of 4x3, 5x3, 4x4
        // and 5x4, because the stretch column and row belong to no corner (4 + 1 + 5 = 10, 3 + 1 +
        // 4 = 8).
        this.topLeft = new IntBitmap(stretchX, stretchY);
        this.topRight =
                new IntBitmap(image.width - 1 - stretchX, stretchY);
        this.bottomLeft =
                new IntBitmap(stretchX, image.height - 1 - stretchY);
        this.bottomRight = new IntBitmap(image.width - 1 - stretchX,
                image.height - 1 - stretchY);
        // topEdge holds the stretch column above the stretch row, and drawInto repeats each of
        // its pixels across the top band. bottomEdge, leftEdge and rightEdge hold the lower column
        // part and the left and right row parts.
        this.topEdge = new IntBitmap(1,
                stretchY);
        this.bottomEdge = new IntBitmap(1,
                image.height - 1 - stretchY);
        this.leftEdge =
                new IntBitmap(stretchX, 1);
        this.rightEdge =
                new IntBitmap(image.width - 1 - stretchX, 1);

        Rect source = Rect.obtainEmpty();
        Rect destination = Rect.obtainEmpty();

        // Inclusive bounds: columns 0 to stretchX - 1 are exactly stretchX pixels, the width of
        // topLeft.
        source.set(0,
                0,
                stretchX - 1,
                stretchY - 1);
        // Source and destination have the same size, and the destination covers the whole piece.
        destination.setSize(this.topLeft.width, this.topLeft.height);
        // Opacity -1 is the value BorderFilter passes for a forced opaque write;
        // Rgb565Buffer.blendPixel overwrites pixels when given a negative opacity.
        this.topLeft.drawBitmap(image,
                source,
                destination,
                -1);

        source.set(stretchX + 1,
                0,
                image.width - 1,
                stretchY - 1);
        destination.setSize(this.topRight.width, this.topRight.height);
        this.topRight.drawBitmap(image,
                source,
                destination,
                -1);

        source.set(0,
                stretchY + 1,
                stretchX - 1,
                image.height - 1);
        destination.setSize(this.bottomLeft.width, this.bottomLeft.height);
        this.bottomLeft.drawBitmap(image,
                source,
                destination,
                -1);

        source.set(stretchX + 1,
                stretchY + 1,
                image.width - 1,
                image.height - 1);
        destination.setSize(this.bottomRight.width, this.bottomRight.height);
        this.bottomRight.drawBitmap(image,
                source,
                destination,
                -1);

        source.set(stretchX,
                0,
                stretchX,
                stretchY - 1);
        destination.setSize(this.topEdge.width,
                this.topEdge.height);
        this.topEdge.drawBitmap(image,
                source,
                destination,
                -1);

        source.set(stretchX,
                stretchY + 1,
                stretchX,
                image.height - 1);
        destination.setSize(this.bottomEdge.width,
                this.bottomEdge.height);
        this.bottomEdge.drawBitmap(image,
                source,
                destination,
                -1);

        source.set(0,
                stretchY,
                stretchX - 1,
                stretchY);
        destination.setSize(this.leftEdge.width,
                this.leftEdge.height);
        this.leftEdge.drawBitmap(image,
                source,
                destination,
                -1);

        source.set(stretchX + 1,
                stretchY,
                image.width - 1,
                stretchY);
        destination.setSize(this.rightEdge.width,
                this.rightEdge.height);
        this.rightEdge.drawBitmap(image,
                source,
                destination,
                -1);

        source.release();
        destination.release();

        // drawInto fills the centre only when this pixel's alpha byte is non-zero.
        this.centerColor = image.getPixel(stretchX, stretchY);
    }

    public final void drawInto(IntBitmap surface,
            Rect area,
            int alpha) {

        // Corners are drawn with no size check, so an area smaller than two corners makes them
        // overlap.
        surface.drawLayer(this.topLeft,
                area.left,
                area.top,
                alpha);
        // rightEdge.width equals topRight.width and bottomEdge.height equals bottomLeft.height by
        // construction, so these offsets put the corners flush with the area's inclusive right and
        // bottom. Example: area right 99 with a 5-wide piece starts it at x 95.
        surface.drawLayer(this.topRight,
                area.right - this.rightEdge.width + 1,
                area.top,
                alpha);
        surface.drawLayer(this.bottomLeft,
                area.left,
                area.bottom - this.bottomEdge.height + 1,
                alpha);
        surface.drawLayer(this.bottomRight,
                area.right - this.rightEdge.width + 1,
                area.bottom - this.bottomEdge.height + 1,
                alpha);

        // edges
        int fromX = area.left + this.leftEdge.width;
        int toX = area.right - this.rightEdge.width;
        // An area no wider than the two side strips gives fromX > toX and skips the top and bottom
        // bands. Example: left 0, right 99, strips 4 and 5 wide give columns 4 to 94.
        if (fromX <= toX) {

            // Row i of the top band repeats topEdge pixel i across the whole span.
            for (int i = 0; i < this.topEdge.height; i++) {

                CanvasPainter.drawHorizontalLine(surface,
                        fromX,
                        toX,
                        area.top + i,
                        this.topEdge.getPixel(0, i),
                        alpha);
            }

            for (int i = 0; i < this.bottomEdge.height; i++) {

                // Bottom band rows start at area.bottom - height + 1, level with the top of the
                // bottom corners.
                CanvasPainter.drawHorizontalLine(surface,
                        fromX,
                        toX,
                        area.bottom - this.bottomEdge.height + 1 + i,
                        this.bottomEdge.getPixel(0, i),
                        alpha);
            }
        }

        int fromY = area.top + this.topEdge.height;
        int toY = area.bottom - this.bottomEdge.height;
        // Same test for the left and right bands, between the top and bottom strips.
        if (fromY <= toY) {

            for (int i = 0; i < this.leftEdge.width; i++) {

                CanvasPainter.drawVerticalLine(surface,
                        area.left + i,
                        fromY,
                        toY,
                        this.leftEdge.getPixel(i, 0),
                        alpha);
            }

            for (int i = 0; i < this.rightEdge.width; i++) {

                CanvasPainter.drawVerticalLine(surface,
                        area.right - this.rightEdge.width + 1 + i,
                        fromY,
                        toY,
                        this.rightEdge.getPixel(i, 0),
                        alpha);
            }
        }

        if ((this.centerColor & 0xff000000) != 0) {

            Rect rect = Rect.obtainEmpty();

            // Inset by the corner sizes with inclusive edges; for the area and corners of the
            // example above the fill covers columns 4 to 94.
            rect.set(area.left + this.topLeft.width,
                    area.top + this.topLeft.height,
                    area.right - this.topRight.width,
                    area.bottom - this.bottomRight.height);
            CanvasPainter.fillRect(surface, rect, this.centerColor, alpha);

            rect.release();
        }
    }
}
