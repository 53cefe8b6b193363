/*
 * Defines a pixel surface with a size, a drawing offset and an inclusive clip rectangle, and
 * leaves pixel storage and access to subclasses. A blit first runs prepareBlit, which clips the
 * source rectangle and maps it into destination space. The source's type code then picks a typed
 * blitRegion overload, and each overload defined here forwards to the generic loop that reads
 * getPixel and writes blendPixel. tmpRect and tmpRect2 are per-instance scratch shared by these
 * steps.
 */
package unnamed;

// Base class for pixel surfaces. The type code (1, 2, 4, 8, 16 or 32)
// selects the typed blitRegion() overload used when blitting from it.
public abstract class Raster {
	public final int width; // type code used by blitRect()
	public int pixelWidth;
	public int pixelHeight;
	/**
	 * Added to caller coordinates in pixelAt and prepareBlit; reset() puts both offsets back to 0.
	 */
	public int offsetX;
	public int offsetY;
	public Rect clipRect = new Rect();
	public Rect tmpRect = new Rect();
	public Rect tmpRect2 = new Rect();

	/**
	 * reset() runs before allocate, so the clip already spans the full pixel size.
	 */
	public Raster(int pixelWidth, int pixelHeight, int pixelWidthDepth, boolean shouldAllocate) {
		this.pixelWidth = pixelWidth;
		this.pixelHeight = pixelHeight;
		width = pixelWidthDepth;
		reset();
		if (shouldAllocate) {
			allocate(pixelWidth, pixelHeight);
			}
		}
		

		
	public final void resize(int n, int n2) {
		this.pixelWidth = n;
		this.pixelHeight = n2;
		this.reset();
		this.allocate(this.pixelWidth, this.pixelHeight);
		}
		
	public abstract Object getBuffer();
	
	public final void setOffset(int n, int n2) {
		this.offsetX = n;
		this.offsetY = n2;
		}
	
	// Sets the clip rectangle from the given one and the raster's size.
	public final void setClip(Rect rect) {
		clipRect.copyFrom(rect);
		clipRect.clipToSize(pixelWidth, pixelHeight);
		}
	
	// Intersects the clip rectangle with the specified rect.
	public final void intersectClip(Rect rect) {
		clipRect.intersect(rect);
		}
	
	public final void reset() {
		this.offsetX = (this.offsetY = 0);
		this.clipRect.setSize(this.pixelWidth, this.pixelHeight);
		}

	// Reads a pixel at offset coordinates; 0 outside the clip rectangle.
	public final int pixelAt(int x, int y) {
		// Offsets are added before the inclusive bounds test: with offsetX 10, pixelAt(5, y) reads
		// column 15.
		if ((x += this.offsetX) >= this.clipRect.left && x <= this.clipRect.right && (y += this.offsetY) >= this.clipRect.top && y <= this.clipRect.bottom) {
			return this.getPixel(x, y);
			}
		return 0;
		}

	public final void blit(Raster input, int destX, int destY, int alpha) {
		// Corners are inclusive, so a 4×3 source gives the rectangle (0, 0)-(3, 2).
		this.tmpRect.setCorners(0, 0, input.pixelWidth - 1, input.pixelHeight - 1);
		this.blitRect(input, this.tmpRect, destX, destY, alpha);
		}
	
	// Blits a rectangle from the input Raster.
	public final void blitRect(Raster input, Rect srcRect, int destX, int destY, int alpha) {
		this.prepareBlit(input, srcRect, destX, destY);

		// A type code not listed here draws nothing.
		switch (input.width) {
			case 1:
				this.blitRegion((ArgbBitmap) input, this.tmpRect, this.tmpRect2, alpha);
				break;
			case 2:
				this.blitRegion((Rgb565Surface) input, this.tmpRect, this.tmpRect2, alpha);
				break;
			case 4:
				this.blitRegion((PixelBuffer2) input, this.tmpRect, this.tmpRect2, alpha);
				break;
			case 8:
				this.blitRegion((PixelBuffer) input, this.tmpRect, this.tmpRect2, alpha);
				break;
			case 16:
				this.blitRegion((BitImage) input, this.tmpRect, this.tmpRect2, alpha);
				break;
			case 32:
				this.blitRegion((YCbCrImage) input, this.tmpRect, this.tmpRect2, alpha);
				break;
				}
			}
	
	public final void blitRegion(Raster src, Rect srcRect, Rect destRect, int alpha) {
		// Both loops count down from the last row and column and use the counters as offsets into
		// both rectangles, so the two rectangles must be the same size. An empty rectangle with
		// bottom < top runs no iteration.
		int rowsLeft = srcRect.bottom - srcRect.top + 1;
		
		while (rowsLeft-- > 0) {
			int colsLeft = srcRect.right - srcRect.left + 1;
			while (colsLeft-- > 0) {
				blendPixel(destRect.left + colsLeft, destRect.top + rowsLeft,
						src.getPixel(srcRect.left + colsLeft, srcRect.top + rowsLeft), alpha);
				}
			}
		}
	
	public final void prepareBlit(Raster source, Rect srcRect, int destX, int destY) {
		// The delta maps source coordinates to destination ones: destX 10, offsetX 5 and
		// srcRect.left 2 give 13, so source column 2 lands on column 15.
		int offsetXDelta = destX + this.offsetX - srcRect.left;
		int offsetYDelta = destY + this.offsetY - srcRect.top;
		this.tmpRect2.copyFrom(srcRect);
		this.tmpRect2.clipToSize(source.pixelWidth, source.pixelHeight);
		this.tmpRect2.translate(offsetXDelta, offsetYDelta);
		this.tmpRect2.intersect(this.clipRect);
		// tmpRect2 ends as the clipped destination area, and tmpRect as the matching source area
		// moved back by the same delta.
		this.tmpRect.copyFrom(this.tmpRect2);
		this.tmpRect.translate(-offsetXDelta, -offsetYDelta);
		}
	
	public abstract int getPixel(int n, int n2);
	
	public abstract void setPixel(int n, int n2, int n3);
	

	
	public abstract void blendPixel(int n, int n2, int n3, int n4);
	
	public abstract void allocate(int n, int n2);

	/**
	 * This is the only non-final overload, so a subclass can replace blitting from an ArgbBitmap.
	 */
	public void blitRegion(ArgbBitmap src, Rect srcRect, Rect destRect, int alpha) {
		this.blitRegion((Raster) src, srcRect, destRect, alpha);
	}

	public final void blitRegion(Rgb565Surface src, Rect srcRect, Rect destRect, int alpha) {
		this.blitRegion((Raster) src, srcRect, destRect, alpha);
	}

	public final void blitRegion(PixelBuffer2 src, Rect srcRect, Rect destRect, int alpha) {
		this.blitRegion((Raster) src, srcRect, destRect, alpha);
	}

	public final void blitRegion(PixelBuffer src, Rect srcRect, Rect destRect, int alpha) {
		this.blitRegion((Raster) src, srcRect, destRect, alpha);
	}

	public final void blitRegion(BitImage src, Rect srcRect, Rect destRect, int alpha) {
		this.blitRegion((Raster) src, srcRect, destRect, alpha);
	}

	public final void blitRegion(YCbCrImage src, Rect srcRect, Rect destRect, int alpha) {
		this.blitRegion((Raster) src, srcRect, destRect, alpha);
	}
	}
