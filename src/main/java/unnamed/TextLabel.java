/*
 * Lays text out into lines and draws it with a BitmapFont inside the filter's bounds. rewrapLines
 * rebuilds the packed lineInfo table whenever the text, font, wrapping or clip changes, either
 * splitting only at line feeds or greedily wrapping to the bounds width. getTextHeight, getBounds
 * and apply then read that table and apply alignment and scrollY as they place the lines.
 */
package unnamed;

public class TextLabel extends Filter {	
	private BitmapFont font;
	/**
	 * Any value not handled by the switches in getBounds and apply, such as these defaults, keeps
	 * lines left- and top-aligned.
	 */
	private int horizontalAlign = 22;
	private int verticalAlign = 20;
	private String text;
	
	// Each entry packs the line width (bits 40 and up), the index of the
	// first character (bits 20-39) and of the last character (bits 0-19).
	private int lineCount;
	private long[] lineInfo;
	
	private int paddingX = 0;
	private int paddingY = 0;
	private int color = 0x00FFFFFF;
	private int scrollY = 0;
	private boolean wrapped = false;
	
	public final void setText(String text) {
		this.text = text;
		rewrapLines();
	}
	
	public final void setFont(BitmapFont font){
		this.font = font;
		rewrapLines();
	}

	public final BitmapFont getFont() {
		return font;
	}
	
	/**
	 * Clips the filter and regenerates line data
	 * so it may be properly dealt with.
	 * @param	rect
	 */
	public final boolean clip(Rect rect) {
		boolean result = super.clip(rect);
		rewrapLines();
		return result;
	}
	
	public final void setColor(int color) {
		this.color = color;
	}
	
	public final void setHorizontalAlign(int alignment) {
		this.horizontalAlign = alignment;
	}

	public final void setVerticalAlign(int alignment) {
		this.verticalAlign = alignment;
	}

	public final void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
		rewrapLines();
	}

	public final void setScrollY(int offset) {
		scrollY = offset;
	}
	
	public final int getLineHeightPx() {
		if (font == null) return 0;
		return font.getLineHeight();
	}
	
	public final int getMaxLineWidth()
	{
		if(lineInfo == null || font == null) return 0;
		int maxWidth = Integer.MIN_VALUE;
		int width;
		for(int i = 0; i < lineCount; i ++)
		{
			width = (int)((lineInfo[i] >>> 40) & 0xFFFFFL);
			if(maxWidth < width)
			{
				maxWidth = width;
			}
		}
		
		return maxWidth;
	}
	
	public final int getTextHeight() {
		if(lineInfo == null || font == null) return 0;
		if(lineCount == 0) return 0;
		// Spans from the highest glyph top to the lowest glyph bottom, e.g. minYOffset -12,
		// lineHeight 16, maxYOffset 4 and 3 lines give 12 + 32 + 4 = 48.
		return -font.getMinYOffset() + ((lineCount - 1) * font.getLineHeight()) + font.getMaxYOffset();
	}

	public final Rect getBounds() {
		if(lineInfo == null || font == null || bounds == null || bounds.isValid() == false) return null;
		
		int lineHeight = font.getLineHeight();
		
		int boundsWidth = bounds.getWidth();
		
		// Coordinates are relative to bounds; the minYOffset subtracted here is added back below,
		// so top ends at -scrollY plus the alignment shift, e.g. text 48 tall centered in bounds
		// 40 tall moves up by 4.
		int top = 0 - font.getMinYOffset() - scrollY;

		switch (verticalAlign) {
		case 21: // bottom
			top += bounds.getHeight() - getTextHeight();
			break;
		case 25: // centered
			top -= (getTextHeight() - bounds.getHeight()) / 2;
			break;
		}

		top += font.getMinYOffset();
		int left = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		for (int i = 0; i < lineCount; i ++) {
			int lineLeft = 0;
			int lineWidth = (int)((lineInfo[i] >>> 40) & 0xFFFFFL);

			// Line positioning
			switch (horizontalAlign) {
			case 23: // right
				lineLeft += boundsWidth - lineWidth;
				break;
			case 24: // centered
				lineLeft += (boundsWidth - lineWidth) >> 1;
				break;
			}
			
			if(lineLeft < left)
				left = lineLeft;
			if(lineLeft + lineWidth - 1 > right)
				right = lineLeft + lineWidth - 1;
		}
		
		// Right is inclusive (lineLeft + width - 1), and the bottom spans lineCount full line
		// heights.
		return new Rect(left, top, right, top + (lineHeight * lineCount));
	}
	
	public final void apply(IntBitmap image, boolean forceWriteOpaque) {
		if(lineInfo == null || font == null || bounds == null || bounds.isValid() == false) return;
		
		int lineHeight = font.getLineHeight();
		
		int boundsLeft = bounds.left;
		int boundsWidth = bounds.getWidth();
		
		int top, left, lastIndex, index;
		// top is the first line's pen y, pushed down by -minYOffset, the space glyphs may need
		// above the pen.
		top = bounds.top - font.getMinYOffset() - scrollY;
		
		switch(verticalAlign)
		{
			case 21: // bottom
				top += bounds.getHeight() - getTextHeight();
			break;
			case 25: // centered
				top -= (getTextHeight() - bounds.getHeight()) / 2;
			break;
		}
		
		// Bounds are shifted into image coordinates only for setClip and then shifted back; the
		// old clip is copied so it can be restored and released at the end.
		bounds.offset(image.getOffsetX(), image.getOffsetY());
		Rect oldClip = Rect.obtainCopyOf(image.getBounds());
		image.setClip(bounds);
		bounds.offset(-image.getOffsetX(), -image.getOffsetY());
		
		int clipTop = image.getBounds().top - image.getOffsetY();
		int clipBottom = image.getBounds().bottom - image.getOffsetY();
		
		// Lines whose glyph extent misses the clip are skipped, but top still advances by
		// lineHeight for each of them.
		for(int i = 0; i < lineCount; i ++)
		{
			// Simple/stupid clipping function.
			if(top + font.maxYOffset > clipTop && top + font.minYOffset < clipBottom)
			{				
				// Default xpos
				left = boundsLeft;

				// Line positioning
				switch(horizontalAlign)
				{
					case 23: // right
						left += boundsWidth - (int)((lineInfo[i] >>> 40) & 0xFFFFFL);
					break;
					case 24: // centered
						left += (boundsWidth - (int)((lineInfo[i] >>> 40) & 0xFFFFFL)) >> 1;
					break;
				}

				lastIndex = (int)(lineInfo[i] & 0xFFFFFL);
				
				// Draws the packed start..end range; an end below the start, as for a trailing
				// line feed, draws nothing.
				for(index = (int)((lineInfo[i] >>> 20) & 0xFFFFFL); index <= lastIndex; index ++)
				{
					FontGlyph glyph = font.getGlyph(text.charAt(index));
					if(glyph.bitmap != null)
					{
						glyph.draw(image, left, top, color, opacity);
					}
					
					left += glyph.advance;
				}
			}
			
			top += lineHeight;
		}
		
		image.applyBounds(oldClip);
		oldClip.release();
	}
	
	private void rewrapLines() {
		if(font == null || text == null || text.length() == 0)
		{
			lineInfo = null;
			return;
		}
		
		lineInfo = new long[text.length()];
		
		if(wrapped == true)
		{
			// Wrapping needs a valid bounds width; without one lineInfo is null and apply draws
			// nothing.
			if(bounds == null || bounds.isValid() == false)
			{
				lineInfo = null;
				return;
			}
			
			int maxWidth = bounds.getWidth();
			int lineStart, lineEnd, lineWidth, breakWidth;
			int breakIndex = 0;
			int index = 0;
			
			lineCount = 0;
			
			do
			{	
				lineStart = lineEnd = index;
				lineWidth = breakWidth = 0;
				
				do
				{
					if(index == lineInfo.length)
					{
						lineInfo[lineCount] = ((long)lineWidth << 40) | ((long)lineStart << 20) | lineEnd;
						break;
					}

					char currentChar = text.charAt(index);
					if(currentChar == '\n')
					{
						lineInfo[lineCount] = ((long)lineWidth << 40) | ((long)lineStart << 20) | lineEnd;
						break;
					}
					
					FontGlyph glyph = font.getGlyph(currentChar);
										
					// Remembers the first space after the last visible character as the break
					// point, along with the width before that space.
					if(currentChar == 32 && breakIndex <= lineEnd)
					{
						breakIndex = index;
						breakWidth = lineWidth;
					}
					
					// Greedy break when the next advance would overflow: with advance 10 and width
					// 50, "ab cdef" breaks at the space into "ab" (width 20) and "cdef" (width
					// 40). Without a space, the line breaks before the current glyph, and a single
					// glyph wider than the bounds becomes its own line of width 0, so the loop
					// always advances.
					if(lineWidth + glyph.advance > maxWidth)
					{
						if(breakIndex <= lineStart)
							lineInfo[lineCount] = ((long)lineWidth << 40) | ((long)lineStart << 20) | lineEnd;
						else
							lineInfo[lineCount] = ((long)breakWidth << 40) | ((long)lineStart << 20) | (breakIndex - 1);

						break;
					}
					
					lineWidth += glyph.advance;

					if(currentChar != 32)
					{
						// Spaces never become lineEnd, so trailing spaces are not drawn, though at
						// the end of the text their advances stay in lineWidth.
						lineEnd = index;
					}
					index ++;
				}
				while(true);
				
				lineCount ++;
				
				// The next line starts after the recorded end, skipping one line feed and then any
				// spaces.
				index = (int)(lineInfo[lineCount - 1] & 0xFFFFFL) + 1;

				if(index < lineInfo.length)
				{
					if(text.charAt(index) == '\n')
					{
						index ++;
						
						if(index >= lineInfo.length)
						{
							break;
						}
					}
					
					while(text.charAt(index) == 32)
					{
						index ++;
						
						if(index >= lineInfo.length)
						{
							break;
						}
					}
					
					if(index >= lineInfo.length)
					{
						break;
					}
				}
				else
				{
					break;
				}
			}
			while(true);
		}
		else
		{
			lineCount = 0;
			
			int lineStart, lineEnd, lineWidth;
			lineStart = lineEnd = lineWidth = 0;
			
			int index = 0;
			int length = text.length();
			
			for(; index < length; index ++)
			{
				char currentChar = text.charAt(index);
				FontGlyph glyph = font.getGlyph(currentChar);
				
				// Unwrapped mode splits only at line feeds; the line feed's advance is added after
				// the reset, so it counts toward the following line's width.
				if(currentChar == '\n')
				{
					// An empty line uses its start as its end, so it covers the line feed itself,
					// which the font stores without a bitmap.
					if (lineEnd < lineStart) lineEnd = lineStart;			
					
					lineInfo[lineCount ++] = ((long)lineWidth << 40) | ((long)lineStart << 20) | lineEnd;
					lineStart = index + 1;
					lineWidth = 0;
				}
				else
				{
					lineEnd = index;
				}
				
				lineWidth += glyph.advance;
			}
			
			lineInfo[lineCount ++] = ((long)lineWidth << 40) | ((long)lineStart << 20) | lineEnd;
		}
	}
}
