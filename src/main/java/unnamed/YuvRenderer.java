/*
 * Converts a planar YCbCr image, with luma plus two chroma planes subsampled by chromaShiftX and
 * chromaShiftY, into opaque ARGB pixels of target. It scales the innerClip region to outRect with
 * bilinear filtering and rotates by quarter turns per orientation. Source rows arrive in strips
 * through repeated advance calls; each call renders every output row whose sampling position lies
 * in the strip and keeps the strip's last row for the next seam. Positions use 4096 per source
 * pixel, and bits 4 to 11 give 8-bit weights; when target.width is 1, rows go straight into the
 * getPixels array, otherwise through setPixel.
 */
package unnamed;

public final class YuvRenderer {
   /**
    * Horizontal chroma step per output pixel, computed like stepX but over the clip width shifted
    * right by chromaShiftX.
    */
   private int chromaStepX;
   /**
    * rowDx and rowDy move an output row's start point after each rendered row, while pixelDx and
    * pixelDy move along the row.
    */
   private int rowDx = 0;
   private int startX = 0;
   /**
    * Copy of the previous strip's last row, sized to stride; the chroma copies hold each chroma
    * sample at its chroma column index.
    */
   private int[] prevV;
   private int[] prevU;
   private int[] prevY;
   public int chromaWidth = 0;
   private int stride;
   private boolean hasPrev;
   private Raster target;
   private int pixelDy = 0;
   private int startY = 0;
   private int[] vPlane;
   private int[] uPlane;
   private int[] yPlane;
   private int targetStride;
   private int[] pixels;
   public int chromaShiftX = 0;
   private int outHeight;
   private int outWidth;
   private int orientation;
   private Rect clipRect;
   private int stepY;
   private int stepX;
   private int pixelDx = 0;
   /**
    * Global index of the first source row of the next strip, which equals the number of rows
    * delivered so far.
    */
   private int rowPos;
   private int rowsDone;
   /**
    * Sampling position of the next output row in global source rows, in the same 4096-per-pixel
    * fixed point.
    */
   private int sourcePos;
   public int chromaShiftY = 0;
   private int rowDy = 0;

   public YuvRenderer(YCbCrImage src, Rect innerClip, Raster target, Rect outRect, int orientation) {
      {
         int[][] planes = src.planes;
         this.yPlane = planes[0];
         this.uPlane = planes[1];
         this.vPlane = planes[2];
         this.chromaWidth = src.chromaWidth;
         this.chromaShiftX = src.chromaShiftX;
         this.chromaShiftY = src.chromaShiftY;
         this.stride = src.stride;
         this.clipRect = innerClip;
         this.target = target;
         this.pixels = (int[])target.getPixels();
         this.targetStride = target.pixelWidth;
         this.orientation = orientation;
         this.prevY = new int[this.stride];
         this.prevU = new int[this.stride];
         this.prevV = new int[this.stride];
         // Source steps per output pixel in 20.12 fixed point; orientations 1 and 3 swap the output axes
         switch(this.orientation) {
         case 0:
         case 2:
            // The -1 keeps outSpan steps just below srcSpan * 4096: a clip width of 640 over an
            // output width of 320 gives 2621439 / 320 = 8191, just under 2 source pixels per
            // output pixel.
            this.stepX = ((innerClip.right - innerClip.left) * 4096 - 1) / (outRect.right - outRect.left);
            this.stepY = ((innerClip.bottom - innerClip.top) * 4096 - 1) / (outRect.bottom - outRect.top);
            this.outWidth = outRect.getWidth();
            this.outHeight = outRect.getHeight();
            // With chromaShiftX 1, the same case gives (320 * 4096 - 1) / 320 = 4095.
            this.chromaStepX = ((innerClip.right - innerClip.left >>> this.chromaShiftX) * 4096 - 1) / (outRect.right - outRect.left);
            break;
         case 1:
         case 3:
            // Each source row becomes an output column here, so horizontal source steps spread
            // over the output height, and outWidth and outHeight swap.
            this.stepX = ((innerClip.right - innerClip.left) * 4096 - 1) / (outRect.bottom - outRect.top);
            this.stepY = ((innerClip.bottom - innerClip.top) * 4096 - 1) / (outRect.right - outRect.left);
            this.outWidth = outRect.getHeight();
            this.outHeight = outRect.getWidth();
            this.chromaStepX = ((innerClip.right - innerClip.left >>> this.chromaShiftX) * 4096 - 1) / (outRect.bottom - outRect.top);
         }

         // Orientation 0 walks right and steps down, 1 starts top-right, walks down and steps
         // left, 2 starts bottom-right, walks left and steps up, and 3 starts bottom-left, walks
         // up and steps right.
         switch(this.orientation) {
         case 0:
            this.startX = outRect.left;
            this.startY = outRect.top;
            this.pixelDx = 1;
            this.pixelDy = 0;
            this.rowDx = 0;
            this.rowDy = 1;
            break;
         case 1:
            this.startX = outRect.right;
            this.startY = outRect.top;
            this.pixelDx = 0;
            this.pixelDy = 1;
            this.rowDx = -1;
            this.rowDy = 0;
            break;
         case 2:
            this.startX = outRect.right;
            this.startY = outRect.bottom;
            this.pixelDx = -1;
            this.pixelDy = 0;
            this.rowDx = 0;
            this.rowDy = -1;
            break;
         case 3:
            this.startX = outRect.left;
            this.startY = outRect.bottom;
            this.pixelDx = 0;
            this.pixelDy = -1;
            this.rowDx = 1;
            this.rowDy = 0;
         }

         this.rowPos = 0;
         this.rowsDone = 0;
         this.sourcePos = 4096 * innerClip.top;
         this.hasPrev = false;
      }
   }

   /**
    * Expects the planes to hold the current strip with its first row at index 0, and strips to
    * arrive top to bottom; rows is the strip's height.
    */
   public final void advance(int rows) {
      int oldRowPos = this.rowPos;
      // rowPos advances even for strips that render nothing, so it keeps tracking the global row
      // of the next strip.
      this.rowPos += rows;
      if(oldRowPos + rows > this.clipRect.top && oldRowPos <= this.clipRect.bottom && rows > 0) {
         int row;
         if(this.hasPrev) {
            // Output rows lying between the saved last row of the previous strip and the first row of this one
            while(true) {
               int offset = this.sourcePos - 4096 * (oldRowPos - 1);
               int yFrac = offset >>> 4 & 255;
               // offset is measured from the saved row; at 4096 or more the position has reached
               // the strip itself and the main loop takes over. Offsets 0 and 0 pair the saved row
               // with the strip's first row.
               if((offset >>> 12) + 1 > 1 || this.rowsDone >= this.outHeight) {
                  break;
               }

               switch(this.target.width) {
               case 1:
                  this.renderRow(this.prevY, this.prevU, this.prevV, this.yPlane, this.uPlane, this.vPlane, 0, 0, yFrac);
                  break;
               default:
                  this.renderRowToSink(this.prevY, this.prevU, this.prevV, this.yPlane, this.uPlane, this.vPlane, 0, 0, yFrac);
               }

               ++this.rowsDone;
               this.sourcePos += this.stepY;
            }
         }

         while(true) {
            int offset = this.sourcePos - oldRowPos * 4096;
            int yFrac = offset >>> 4 & 255;
            row = offset >>> 12;
            // Bilinear filtering needs row and row + 1 inside the strip: with rows 16, a position
            // of 14.5 renders from rows 14 and 15, while 15.2 stops the loop to wait for the next
            // strip.
            if(row + 1 >= rows || this.rowsDone >= this.outHeight) {
               break;
            }

            switch(this.target.width) {
            case 1:
               this.renderRow(this.yPlane, this.uPlane, this.vPlane, this.yPlane, this.uPlane, this.vPlane, row * this.stride, (row + 1) * this.stride, yFrac);
               break;
            default:
               this.renderRowToSink(this.yPlane, this.uPlane, this.vPlane, this.yPlane, this.uPlane, this.vPlane, row * this.stride, (row + 1) * this.stride, yFrac);
            }

            ++this.rowsDone;
            this.sourcePos += this.stepY;
         }

         // Keep the last row of this strip for interpolating against the next one
         if(row + 1 == rows) {
            for(int col = 0; col < this.stride; ++col) {
               this.prevY[col] = this.yPlane[(rows - 1) * this.stride + col];
               // Chroma rows follow luma rows shifted by chromaShiftY, and each chroma sample
               // lands at col >>> chromaShiftX.
               this.prevU[col >>> this.chromaShiftX] = this.uPlane[(rows - 1 >>> this.chromaShiftY) * this.chromaWidth + (col >>> this.chromaShiftX)];
               this.prevV[col >>> this.chromaShiftX] = this.vPlane[(rows - 1 >>> this.chromaShiftY) * this.chromaWidth + (col >>> this.chromaShiftX)];
            }

            this.hasPrev = true;
         } else {
            this.hasPrev = false;
         }
      }

   }

   /**
    * topRow and bottomRow are luma offsets (row times stride), and rowFrac is the bottom row's
    * weight out of 256. Each output pixel mixes two columns of each of the two rows and then
    * converts to RGB.
    */
   private void renderRow(int[] topY, int[] topU, int[] topV, int[] bottomY, int[] bottomU, int[] bottomV, int topRow, int bottomRow, int rowFrac) {
      int yFrac = 256 - rowFrac;
      int pixelX = this.startX;
      int pixelY = this.startY;
      // Turns a luma offset into a chroma row offset: with chromaShiftY 1, luma row 5 maps to
      // chroma row 2, at 2 * chromaWidth.
      int topChromaRow = topRow % this.stride >>> this.chromaShiftX;
      topChromaRow += (topRow / this.stride >>> this.chromaShiftY) * this.chromaWidth;
      int bottomChromaRow = bottomRow % this.stride >>> this.chromaShiftX;
      bottomChromaRow += (bottomRow / this.stride >>> this.chromaShiftY) * this.chromaWidth;
      int srcPos = 4096 * this.clipRect.left;
      int chromaPos = 4096 * (this.clipRect.left >>> this.chromaShiftX);

      for(int i = 0; i < this.outWidth; ++i) {
         int xFrac = srcPos >>> 4 & 255;
         int col = srcPos >>> 12;
         int chromaXFrac = chromaPos >>> 4 & 255;
         int chromaCol = chromaPos >>> 12;
         int y = topRow + col;
         // The weights total 256 horizontally and 256 vertically, so the sum carries a factor of
         // 65536 that >> 16 removes.
         int yCol = (topY[y] * (256 - xFrac) + topY[y + 1] * xFrac) * yFrac;
         y = bottomRow + col;
         yCol += (bottomY[y] * (256 - xFrac) + bottomY[y + 1] * xFrac) * rowFrac;
         // Adding 128 to luma while using chroma as is means the planes hold values centred on
         // zero.
         yCol = (yCol >> 16) + 128;

         col = topChromaRow + chromaCol;
         int cb = (topU[col] * (256 - chromaXFrac) + topU[col + 1] * chromaXFrac) * yFrac;
         col = bottomChromaRow + chromaCol;
         cb += (bottomU[col] * (256 - chromaXFrac) + bottomU[col + 1] * chromaXFrac) * rowFrac;
         cb >>= 16;

         col = topChromaRow + chromaCol;
         int cr = (topV[col] * (256 - chromaXFrac) + topV[col + 1] * chromaXFrac) * yFrac;
         col = bottomChromaRow + chromaCol;
         cr += (bottomV[col] * (256 - chromaXFrac) + bottomV[col + 1] * chromaXFrac) * rowFrac;
         cr >>= 16;

         // YCbCr to RGB with 16.16 fixed-point coefficients
         int blue = yCol + (116130 * cb >> 16);
         if(blue < 0) {
            blue = 0;
         } else if(blue > 255) {
            blue = 255;
         }

         int green = yCol - (22554 * cb + 46802 * cr >> 16);
         if(green < 0) {
            green = 0;
         } else if(green > 255) {
            green = 255;
         }

         // For example, cr = 100 adds 91881 * 100 >> 16 = 140 to red before clamping to 0..255.
         int red = yCol + (91881 * cr >> 16);
         if(red < 0) {
            red = 0;
         } else if(red > 255) {
            red = 255;
         }

         // Alpha is forced to 0xff; pixelX and pixelY then step along the output row in the
         // orientation's direction.
         this.pixels[pixelX + pixelY * this.targetStride] = -16777216 | red << 16 | green << 8 | blue;
         pixelX += this.pixelDx;
         pixelY += this.pixelDy;
         srcPos += this.stepX;
         chromaPos += this.chromaStepX;
      }

      this.startX += this.rowDx;
      this.startY += this.rowDy;
   }

   /**
    * Uses the same sampling and conversion as renderRow, but writes each pixel through
    * target.setPixel instead of into the cached array.
    */
   private void renderRowToSink(int[] topY, int[] topU, int[] topV, int[] bottomY, int[] bottomU, int[] bottomV, int topRow, int bottomRow, int rowFrac) {
      int yFrac = 256 - rowFrac;
      int pixelX = this.startX;
      int pixelY = this.startY;
      int topChromaRow = topRow % this.stride >>> this.chromaShiftX;
      topChromaRow += (topRow / this.stride >>> this.chromaShiftY) * this.chromaWidth;
      int bottomChromaRow = bottomRow % this.stride >>> this.chromaShiftX;
      bottomChromaRow += (bottomRow / this.stride >>> this.chromaShiftY) * this.chromaWidth;
      int srcPos = 4096 * this.clipRect.left;
      int chromaPos = 4096 * (this.clipRect.left >>> this.chromaShiftX);

      for(int i = 0; i < this.outWidth; ++i) {
         int xFrac = srcPos >>> 4 & 255;
         int col = srcPos >>> 12;
         int chromaXFrac = chromaPos >>> 4 & 255;
         int chromaCol = chromaPos >>> 12;
         int y = topRow + col;
         int yCol = (topY[y] * (256 - xFrac) + topY[y + 1] * xFrac) * yFrac;
         y = bottomRow + col;
         yCol += (bottomY[y] * (256 - xFrac) + bottomY[y + 1] * xFrac) * rowFrac;
         yCol = (yCol >> 16) + 128;

         col = topChromaRow + chromaCol;
         int cb = (topU[col] * (256 - chromaXFrac) + topU[col + 1] * chromaXFrac) * yFrac;
         col = bottomChromaRow + chromaCol;
         cb += (bottomU[col] * (256 - chromaXFrac) + bottomU[col + 1] * chromaXFrac) * rowFrac;
         cb >>= 16;

         col = topChromaRow + chromaCol;
         int cr = (topV[col] * (256 - chromaXFrac) + topV[col + 1] * chromaXFrac) * yFrac;
         col = bottomChromaRow + chromaCol;
         cr += (bottomV[col] * (256 - chromaXFrac) + bottomV[col + 1] * chromaXFrac) * rowFrac;
         cr >>= 16;

         // YCbCr to RGB with 16.16 fixed-point coefficients
         int blue = yCol + (116130 * cb >> 16);
         if(blue < 0) {
            blue = 0;
         } else if(blue > 255) {
            blue = 255;
         }

         int green = yCol - (22554 * cb + 46802 * cr >> 16);
         if(green < 0) {
            green = 0;
         } else if(green > 255) {
            green = 255;
         }

         int red = yCol + (91881 * cr >> 16);
         if(red < 0) {
            red = 0;
         } else if(red > 255) {
            red = 255;
         }

         this.target.setPixel(pixelX, pixelY, -16777216 | red << 16 | green << 8 | blue);
         pixelX += this.pixelDx;
         pixelY += this.pixelDy;
         srcPos += this.stepX;
         chromaPos += this.chromaStepX;
      }

      this.startX += this.rowDx;
      this.startY += this.rowDy;
   }
}
