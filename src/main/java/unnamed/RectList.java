/*
 * Unordered, growable list of pooled Rects with inclusive edges, used for region arithmetic.
 * subtractAll cuts holes, intersect keeps overlaps, clipTo and translate change entries in place,
 * and coalesce trims or splits overlapping entries. The list owns its Rects: add stores copies,
 * and dropped entries go back through Rect.release. Removing an entry swaps the last one into the
 * gap, so indices and order change after any removal.
 */
package unnamed;

/**
 * list of rect
 */

public final class RectList {
	private Rect[] rects;
	private int count = 0;
	
	public RectList() {
		this.rects = new Rect[10];
	}
	
	public final int size() {
		return this.count;
	}
	
	public final Rect get(int i) {
		return this.rects[i];
	}
	
	/**
	 * Stores the rect itself, unlike add, which stores a pooled copy. When full, capacity becomes
	 * count+11, so 10 grows to 21.
	 */
	private void append(Rect rect) {
		if (this.rects.length < this.count + 1) {
			Rect[] grown = new Rect[this.count + 10 + 1];
			int i = 0;
			while (i < this.count) {
				grown[i] = this.rects[i];
				i++;
			}
			this.rects = grown;
		}
		this.rects[this.count] = rect;
		++this.count;
	}
	
	public final void add(Rect rect) {
		append(rect.obtainCopy());
	}
	
	public final void addAll(RectList other) {
		int i = other.count;
		
		while (i-- > 0) {
			this.append(other.rects[i].obtainCopy());
		}
		
	}
	
	/**
	 * For each hole, every piece present when the pass starts is taken out and replaced by its
	 * parts outside the hole. New parts go to the end, and takeAt only swaps them into slots
	 * already visited, so they are not retested against the same hole.
	 */
	public final void subtractAll(RectList other) {
		int i = other.count;
		
		while (i-- > 0) {
			Rect hole = other.rects[i];
			int j = this.count;
			
			while (j-- > 0) {
				Rect piece = this.takeAt(j);
				int left = piece.left;
				int top = piece.top;
				int right = piece.right;
				int bottom = piece.bottom;
				
				if (left < hole.left) {
					left = hole.left;
				}
				
				if (top < hole.top) {
					top = hole.top;
				}
				
				if (right > hole.right) {
					right = hole.right;
				}
				
				if (bottom > hole.bottom) {
					bottom = hole.bottom;
				}
				
				// Splits into up to four parts: full-width bands above and below the overlap, and
				// strips to its left and right. Piece (0,0,9,9) minus hole (3,3,5,5) gives
				// (0,0,9,2), (0,3,2,5), (6,3,9,5) and (0,6,9,9).
				if (left <= right && top <= bottom) {
					if (top > piece.top) {
						this.append(Rect.obtain(piece.left, piece.top, piece.right, top - 1));
					}
					
					if (left > piece.left) {
						this.append(Rect.obtain(piece.left, top, left - 1, bottom));
					}
					
					if (right < piece.right) {
						this.append(Rect.obtain(right + 1, top, piece.right, bottom));
					}
					
					if (bottom < piece.bottom) {
						this.append(Rect.obtain(piece.left, bottom + 1, piece.right, piece.bottom));
					}
				}
				else {
					this.add(piece);
				}
				
				// Released in both branches, since the parts and the unchanged copy are new rects.
				piece.release();
			}
		}
		
	}
	
	public final void clipTo(Rect rect) {
		int i = this.count;
		
		while (i-- > 0) {
			this.rects[i].intersectRect(rect);
		}
		
	}
	
	/**
	 * Leaves every non-empty pairwise intersection; an empty other clears this list.
	 */
	public final void intersect(RectList other) {
		if (other.count == 0) {
			this.clear();
		}
		else {
			Rect overlap = Rect.obtainEmpty();
			int i = this.count;
			
			while (i-- > 0) {
				// Results are appended at the end, and the swap only moves them into visited
				// slots, so they are not intersected again.
				Rect entry = this.takeAt(i);
				int j = other.count;
				
				while (j-- > 0) {
					overlap.copyFrom(entry);
					overlap.intersectRect(other.rects[j]);
					if (overlap.isValid()) {
						this.add(overlap);
					}
				}
				
				entry.release();
			}
			
			overlap.release();
		}
	}
	
	public final void translate(int dx, int dy) {
		int k = this.count;
		
		while (k-- > 0) {
			Rect rect = this.rects[k];
			rect.left += dx;
			rect.top += dy;
			rect.right += dx;
			rect.bottom += dy;
		}
		
	}
	
	public final boolean isEmpty() {
		return this.count == 0;
	}
	
	/**
	 * Compares each nonempty entry with every later one, working from the end, and drops empty
	 * entries it meets. For each overlapping pair, a four-bit code marks which edges of the
	 * overlap come from other alone. The chosen case then trims current, trims other, splits off a
	 * piece or drops one. For current (0,0,9,9) and other (5,2,14,6), the bits for left, top and
	 * bottom give 13, so other becomes (10,2,14,6).
	 */
	public final void coalesce() {
		int i = 0;
		
		while (true) {
			if (i + 1 >= this.count) {
				return;
			}

			Rect current = this.rects[i];
			if (current.left <= current.right && current.top <= current.bottom) {
				int j = this.count;
				
				while (j - 1 > i) {
					j--;
					Rect other = this.rects[j];

					if (other.left > other.right || other.top > other.bottom) {
						this.removeAt(j);
						continue;
					}

					int left = current.left;
					int top = current.top;
					int right = current.right;
					int bottom = current.bottom;

					if (left < other.left) {
						left = other.left;
					}

					if (top < other.top) {
						top = other.top;
					}

					if (right > other.right) {
						right = other.right;
					}

					if (bottom > other.bottom) {
						bottom = other.bottom;
					}

					if (!(left <= right) || !(top <= bottom)) {
						continue;
					}

					// bit set for each edge of other that lies inside current
					int leftBit;
					// A bit is set only when that edge of the overlap comes from other and differs
					// from current's edge.
					if (left == other.left && left != current.left) leftBit = 1;
					else leftBit = 0;
					int rightBit;
					if (right == other.right && right != current.right) rightBit = 2;
					else rightBit = 0;
					int topBit;
					if (top != other.top || top == current.top) topBit = 0;
					else topBit = 4;
					int bottomBit;
					if (bottom != other.bottom || bottom == current.bottom) bottomBit = 0;
					else bottomBit = 8;

					int edges = leftBit | rightBit | topBit | bottomBit;

					switch (edges) {
						case 0: {
							// No bit set means other covers current, so current is emptied and
							// removed below.
							current.left = current.right + 1;
							// -1 ends the inner loop and keeps i; once current is removed below,
							// the last entry moves into slot i.
							j = -1;
							break;
						}
						case 1: {
							current.right = other.left - 1;
							break;
						}
						case 2: {
							current.left = other.right + 1;
							break;
						}
						case 3: {
							// Here other spans current's full height within its own width: the
							// part below current becomes a new entry and other keeps the part
							// above.
							this.append(Rect.obtain(other.left, current.bottom + 1, other.right, other.bottom));
							other.bottom = current.top - 1;
							break;
						}
						case 4: {
							current.bottom = other.top - 1;
							break;
						}
						case 5: {
							this.append(Rect.obtain(current.left, other.top, other.left - 1, current.bottom));
							current.bottom = other.top - 1;
							break;
						}
						case 6: {
							this.append(Rect.obtain(other.right + 1, other.top, current.right, current.bottom));
							current.bottom = other.top - 1;
							break;
						}
						case 7: {
							other.top = current.bottom + 1;
							break;
						}
						case 8: {
							current.top = other.bottom + 1;
							break;
						}
						case 9: {
							this.append(Rect.obtain(current.left, current.top, other.left - 1, other.bottom));
							current.top = other.bottom + 1;
							break;
						}
						case 10: {
							this.append(Rect.obtain(other.right + 1, current.top, current.right, other.bottom));
							current.top = other.bottom + 1;
							break;
						}
						case 11: {
							other.bottom = current.top - 1;
							break;
						}
						case 12: {
							// Here other spans current's full width: the part left of current
							// becomes a new entry and other keeps the part to the right.
							this.append(Rect.obtain(other.left, other.top, current.left - 1, other.bottom));
							other.left = current.right + 1;
							break;
						}
						case 13: {
							other.left = current.right + 1;
							break;
						}
						case 14: {
							other.right = current.left - 1;
							break;
						}
						case 15: {
							// other lies inside current and is dropped.
							this.removeAt(j);
							break;
						}
					}

					if (current.left > current.right || current.top > current.bottom) {
						this.removeAt(i);
						j = -1;
					}
				}

				// After a removal, slot i holds a different entry, so i stays in place to examine
				// it.
				if (j != -1) {
					i++;
				}
			}
			else {
				this.removeAt(i);
			}
		}
	}
	
	/**
	 * Hands the rect to the caller, who must release it.
	 */
	private Rect takeAt(int i) {
		Rect rect = this.rects[i];
		
		if (i < this.count - 1) { //swap
			this.rects[i] = this.rects[this.count - 1];
		}
		this.rects[this.count - 1] = null;
		--this.count;
		
		return rect;
	}
	
	private void removeAt(int i) {
		this.rects[i].release();
		if (i < this.count - 1) { //swap
			this.rects[i] = this.rects[this.count - 1];
		}
		this.rects[this.count - 1] = null;
		--this.count;
	}
	
	public final void clear() {
		int i = this.count;
		
		while (i-- > 0) {
			this.rects[i].release();
			this.rects[i] = null;
		}
		
		this.count = 0;
	}
	
	public final String toString() {
		String ret = "Rect[] num elements: " + this.rects.length + ", num Rects: " + this.count + "\n";
		
		int i = 0;
		while (i < this.count) {
			ret = ret + this.rects[i].toString() + "\n";
			i++;
		}
		
		return ret;
	}
}
