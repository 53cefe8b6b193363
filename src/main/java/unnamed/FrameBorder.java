/*
 * Cuts a bordered source image into four corners, four edge strips and a center fill color, then
 * redraws that border around any target rectangle. The constructor copies each piece once with
 * blitRegion. draw places the corners at the target's corners, stretches the one-pixel edge strips
 * line by line between them and, when the fill color has any alpha, fills the inside. Rectangles
 * use inclusive edges, so a region of width w runs from x to x + w - 1.
 */
package unnamed;

public final class FrameBorder
{

	// splits a nine-patch style image at (left, top): corners, one-pixel edge tiles and the fill color
	public FrameBorder(ArgbBitmap img, int left, int top)
	{
		// Column left and row top are the split lines and each corner leaves them out, so a 9x9
		// image split at (4, 4) gives four 4x4 corners.
		topLeft = new ArgbBitmap(left, top);
		topRight = new ArgbBitmap(img.pixelWidth - 1 - left, top);
		bottomLeft = new ArgbBitmap(left, img.pixelHeight - 1 - top);
		bottomRight = new ArgbBitmap(img.pixelWidth - 1 - left, img.pixelHeight - 1 - top);
		// The edge tiles are the split lines themselves: the top tile is column left above row
		// top, and the left tile is row top to the left of column left.
		topTile = new ArgbBitmap(1, top);
		bottomTile = new ArgbBitmap(1, img.pixelHeight - 1 - top);
		leftTile = new ArgbBitmap(left, 1);
		rightTile = new ArgbBitmap(img.pixelWidth - 1 - left, 1);
		Rect r1 = Rect.obtain();
		Rect r2 = Rect.obtain();
		r1.set(0, 0, left - 1, top - 1);
		r2.setSize(topLeft.pixelWidth, topLeft.pixelHeight);
		topLeft.blitRegion(img, r1, r2, -1);
		r1.set(left + 1, 0, img.pixelWidth - 1, top - 1);
		r2.setSize(topRight.pixelWidth, topRight.pixelHeight);
		topRight.blitRegion(img, r1, r2, -1);
		r1.set(0, top + 1, left - 1, img.pixelHeight - 1);
		r2.setSize(bottomLeft.pixelWidth, bottomLeft.pixelHeight);
		bottomLeft.blitRegion(img, r1, r2, -1);
		r1.set(left + 1, top + 1, img.pixelWidth - 1, img.pixelHeight - 1);
		r2.setSize(bottomRight.pixelWidth, bottomRight.pixelHeight);
		bottomRight.blitRegion(img, r1, r2, -1);
		r1.set(left, 0, left, top - 1);
		r2.setSize(topTile.pixelWidth, topTile.pixelHeight);
		topTile.blitRegion(img, r1, r2, -1);
		r1.set(left, top + 1, left, img.pixelHeight - 1);
		r2.setSize(bottomTile.pixelWidth, bottomTile.pixelHeight);
		bottomTile.blitRegion(img, r1, r2, -1);
		r1.set(0, top, left - 1, top);
		r2.setSize(leftTile.pixelWidth, leftTile.pixelHeight);
		leftTile.blitRegion(img, r1, r2, -1);
		r1.set(left + 1, top, img.pixelWidth - 1, top);
		r2.setSize(rightTile.pixelWidth, rightTile.pixelHeight);
		rightTile.blitRegion(img, r1, r2, -1);
		r1.release();
		r2.release();
		fill = img.colorAt(left, top);
	}

	public final void draw(ArgbBitmap targetImg, Rect targetRect, int color)
	{
		targetImg.drawImage(topLeft, targetRect.left, targetRect.top, color);
		// Right-side pieces start at right - width + 1 because targetRect.right is the last column
		// inside; the right tile is as wide as both right corners.
		targetImg.drawImage(topRight, targetRect.right - rightTile.pixelWidth + 1, targetRect.top, color);
		targetImg.drawImage(bottomLeft, targetRect.left, targetRect.bottom - bottomTile.pixelHeight + 1, color);
		targetImg.drawImage(bottomRight, targetRect.right - rightTile.pixelWidth + 1, targetRect.bottom - bottomTile.pixelHeight + 1, color);
		// sx and ex are the first and last columns between the corners: for left 10, right 29 and
		// 4-pixel sides, sx = 14 and ex = 25. A target narrower than both corners together gets no
		// top or bottom edge.
		int sx = targetRect.left + leftTile.pixelWidth;
		int ex = targetRect.right - rightTile.pixelWidth;
		if (sx <= ex)
		{
			for (int i = 0; i < topTile.pixelHeight; i++)
			{
				// Each row of the top tile becomes one horizontal line in that row's color, which
				// stretches the one-pixel strip across the gap.
				Painter.drawHLine(targetImg, sx, ex, targetRect.top + i, topTile.colorAt(0, i), color);
			}
			for (int i = 0; i < bottomTile.pixelHeight; i++)
			{
				Painter.drawHLine(targetImg, sx, ex, (targetRect.bottom - bottomTile.pixelHeight) + 1 + i, bottomTile.colorAt(0, i), color);
			}
		}
		int sy = targetRect.top + topTile.pixelHeight;
		int ey = targetRect.bottom - bottomTile.pixelHeight;
		// The vertical edges are only drawn when the target is taller than the two corner heights.
		if (sy <= ey)
		{
			for (int i = 0; i < leftTile.pixelWidth; i++)
			{
				Painter.drawVLine(targetImg, targetRect.left + i, sy, ey, leftTile.colorAt(i, 0), color);
			}
			for (int i = 0; i < rightTile.pixelWidth; i++)
			{
				Painter.drawVLine(targetImg, targetRect.right - rightTile.pixelWidth + 1 + i, sy, ey, rightTile.colorAt(i, 0), color);
			}
		}
		// Only the alpha byte is tested, so a fully transparent center pixel leaves the inside
		// untouched.
		if ((fill & 0xff000000) != 0)
		{
			Rect r;
			(r = Rect.obtain()).set(targetRect.left + topLeft.pixelWidth, targetRect.top + topLeft.pixelHeight, targetRect.right - topRight.pixelWidth, targetRect.bottom - bottomRight.pixelHeight);
			Painter.fillRect(targetImg, r, fill, color);
			r.release();
		}
	}

	public final int fill;
	public final ArgbBitmap topLeft;
	public final ArgbBitmap topRight;
	public final ArgbBitmap bottomLeft;
	public final ArgbBitmap bottomRight;
	public final ArgbBitmap topTile;
	public final ArgbBitmap bottomTile;
	public final ArgbBitmap leftTile;
	public final ArgbBitmap rightTile;
}
