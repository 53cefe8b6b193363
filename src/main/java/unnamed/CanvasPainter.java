/*
 * Draws fills, outlines, lines and two-color gradients on a Surface, with Rect edges inclusive on
 * all four sides. Every drawing path ends in blendRect, which clamps the area and then either
 * writes an IntBitmap's int array directly (kind 1) or calls blendPixel for each pixel. fillRect
 * shifts the rect by the surface offset and clips it in one static scratch Rect. The line helpers
 * fill that same Rect before calling fillRect, so drawing calls must not overlap.
 */
package unnamed;

public final class CanvasPainter {
	private static Rect scratchRect = new Rect();
	
	public static final void fillCanvas(Surface canvas, int color, int alpha) {
		blendRect(canvas, canvas.getBounds(), color, alpha);
	}
	
	public static final void fillRect(Surface canvas, Rect rect, int color, int alpha) {
		scratchRect.copyFrom(rect);
		scratchRect.offset(canvas.getOffsetX(), canvas.getOffsetY());
		scratchRect.intersectRect(canvas.getBounds());
		blendRect(canvas, scratchRect, color, alpha);
	}
	
	/**
	 * Edges use blend factor 256, so each edge blends by the color's own alpha. For (0,0,4,3): top
	 * and bottom span x 1..4, left spans y 0..3, right spans y 1..2, and each corner is drawn
	 * once.
	 */
	public static final void frameRect(Surface canvas, Rect rect, int color, int alpha) {
		int spanX = rect.right - rect.left;
		int spanY = rect.bottom - rect.top;
		
		if (spanX > 1) {
			drawHorizontalLine(canvas, rect.left + 1, rect.right, rect.top, color, 256);
			drawHorizontalLine(canvas, rect.left + 1, rect.right, rect.bottom, color, 256);
		}
		
		drawVerticalLine(canvas, rect.left, rect.top, rect.bottom, color, 256);
		
		if (spanY > 1) {
			drawVerticalLine(canvas, rect.right, rect.top + 1, rect.bottom - 1, color, 256);
		}
	}
	
	public static final void drawHorizontalLine(Surface canvas, int x1, int x2, int y, int color, int alpha) {
		scratchRect.set(x1, y, x2, y);
		fillRect(canvas, scratchRect, color, alpha);
	}
	
	public static final void drawVerticalLine(Surface canvas, int x, int y1, int y2, int color, int alpha) {
		scratchRect.set(x, y1, x, y2);
		fillRect(canvas, scratchRect, color, alpha);
	}
	
	/**
	 * Each ARGB channel goes from colorStart on the first line to colorEnd on the last, with t =
	 * i/(n-1). method < 0 uses 1-(1-t)^2, method > 0 uses t^2, and 0 uses t. For n = 5 and i = 2
	 * that gives 0.75, 0.25 or 0.5. A null rect means the whole surface from (0,0).
	 */
	public static final void fillGradient(Surface canvas, Rect rect, boolean vertical, int method, int colorStart, int colorEnd, int alpha) {
		Rect area;
		if (rect == null) {
			area = new Rect(canvas.getWidth(), canvas.getHeight());
		} else {
			area = rect;
		}
		
		int a1 = colorStart >>> 24;
		int a2 = colorEnd >>> 24;
		int r1 = colorStart >>> 16 & 255;
		int r2 = colorEnd >>> 16 & 255;
		int g1 = colorStart >>> 8 & 255;
		int g2 = colorEnd >>> 8 & 255;
		int b1 = colorStart & 255;
		int b2 = colorEnd & 255;
		
		if (vertical) {
			int i = 0;
			int h = area.getHeight();
			float dh = (float) 1 / (float) (h - 1);
			
			for (; i < h; i += 1) {
				float step = dh * (float) i;
				if (method < 0) {
					step = 1 - (1 - step) * (1 - step);
				} else if (method > 0) {
					step *= step;
				}
				
				// The cast truncates, so alpha going from 0 to 255 at t = 0.5 gives 127.
				int a = (int) (a1 + (a2 - a1) * step);
				int r = (int) (r1 + (r2 - r1) * step);
				int green = (int) (g1 + (g2 - g1) * step);
				int b = (int) (b1 + (b2 - b1) * step);
				drawHorizontalLine(canvas, area.left, area.right, area.top + i,
						a << 24 | r << 16 | green << 8 | b, alpha);
			}
		} else {
			int i = 0;
			int w = area.getWidth();
			float dw = (float) 1 / (float) (w - 1);
			
			for (; i < w; i += 1) {
				float step = dw * (float) i;
				if (method < 0) {
					step = 1 - (1 - step) * (1 - step);
				} else if (method > 0) {
					step *= step;
				}
				
				int a = (int) (a1 + (a2 - a1) * step);
				int r = (int) (r1 + (r2 - r1) * step);
				int green = (int) (g1 + (g2 - g1) * step);
				int b = (int) (b1 + (b2 - b1) * step);
				drawVerticalLine(canvas, area.left + i, area.top, area.bottom,
						a << 24 | r << 16 | green << 8 | b, alpha);
			}
		}
	}
	
	/**
	 * Clamps the area to the surface and skips it if nothing is left. For kind 1, a negative
	 * factor copies color as is, a factor above 255 blends by the color's alpha, 1..255 first
	 * scales that alpha by factor/256, and 0 paints nothing. Other kinds pass the factor to
	 * blendPixel.
	 */
	private static void blendRect(Surface canvas, Rect rect, int color, int blendFactor) {
		int left = rect.left;
		int top = rect.top;
		int right = rect.right;
		int bottom = rect.bottom;
		int a;
		
		if (left < 0) {
			left = 0;
		}
		
		if (top < 0) {
			top = 0;
		}
		
		if (right > canvas.width - 1) {
			right = canvas.width - 1;
		}
		
		if (bottom > canvas.height - 1) {
			bottom = canvas.height - 1;
		}
		
		if (left <= right && top <= bottom) {
			int width = right - left + 1;
			int height = bottom - top + 1;
			switch (canvas.kind) {
				case 1: {
					int pos = left + top * canvas.width;
					int skip = canvas.width - width;
					int[] pixels = ((IntBitmap) canvas).getPixels();
					if (blendFactor < 0) {
						while (height-- > 0) {
							int w = width;
							while (w-- > 0) {
								pixels[pos++] = color;
							}
							
							pos += skip;
						}
						
						return;
					}
					
					if (blendFactor > 255) {
						// a lies in 1..256 and weights the source, while 256-a weights the
						// destination; alpha 0x7F gives 128 each, an even mix.
						a = (color >>> 24) + 1;
						int mAlpha = 256 - a;
						
						while (height-- > 0) {
							int w = width;
							while (w-- > 0) {
								int argb = pixels[pos];
								// Red and blue share one multiply while green goes alone. The
								// masks keep each product's high byte, the shift lowers it, and
								// alpha is forced opaque.
								pixels[pos++] = ((argb & 0xff00ff) * mAlpha + (color & 0xff00ff) * a & ~0xff00ff
										| (argb & 0xff00) * mAlpha + (color & 0xff00) * a & 0xff0000) >>> 8 | 0xff000000;
							}
							
							pos += skip;
						}
						
						return;
					}
					
					if (blendFactor > 0) {
						while (height-- > 0) {
							// For alpha 255 with factor 128: (255*128)>>>8 = 127, plus 1 gives a =
							// 128.
							a = ((color >>> 24) * blendFactor >>> 8) + 1;
							int mAlpha = 256 - a;
							
							int w = width;
							while (w-- > 0) {
								int argb = pixels[pos];
								pixels[pos++] = ((argb & 0xff00ff) * mAlpha + (color & 0xff00ff) * a & ~0xff00ff
										| (argb & 0xff00) * mAlpha + (color & 0xff00) * a & 0xff0000) >>> 8 | 0xff000000;
							}
							
							pos += skip;
						}
						
						return;
					}
					break;
				}
				default: {
					int y = top;
					while (height-- > 0) {
						int w = width;
						while (w-- > 0) {
							canvas.blendPixel(left + w, y, color, blendFactor);
						}
						
						++y;
					}
					break;
				}
			}
		}
	}
}
