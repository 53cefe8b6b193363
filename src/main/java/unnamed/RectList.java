package unnamed;

/**
 * list of rect
 */

public final class RectList {
	/**
	 * Rects are inclusive on all four edges; one with left > right or top > bottom is empty. The
	 * list owns its entries and releases them when they are removed.
	 */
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
	 * When full, the array grows to the needed size plus 10.
	 */
	private void append2(Rect rect) {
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
	
	/**
	 * Stores a copy; the caller keeps ownership of rect.
	 */
	public final void add(Rect rect) {
		append2(rect.obtainCopy());
	}
	
	/**
	 * Copies are appended in reverse order.
	 */
	public final void addAll(RectList ll) {
		int i = ll.count;
		
		while (i-- > 0) {
			this.append2(ll.rects[i].obtainCopy());
		}
		
	}
	
	/**
	 * Each entry is replaced by up to four pieces outside rect: a full-width top band, a left
	 * piece, a right piece and a full-width bottom band. Example: 0..5 x 0..5 minus 2..3 x 2..3
	 * gives 0..5x0..1, 0..1x2..3, 4..5x2..3 and 0..5x4..5.
	 */
	public final void subtractAll(RectList ll) {
		int i = ll.count;
		
		while (i-- > 0) {
			Rect rect = ll.rects[i];
			RectList ll2 = this;
			int j = this.count;
			
			while (j-- > 0) {
				// j counts down, and takeAt only moves entries from the end into slot j, so each
				// entry from before this pass is taken once.
				Rect rect1 = ll2.takeAt(j);
				Rect rect2 = rect;
				Rect r1 = rect1;
				RectList ll3 = ll2;
				int left = r1.left;
				int top = r1.top;
				int right = r1.right;
				int bottom = r1.bottom;
				
				if (left < rect2.left) {
					left = rect2.left;
				}
				
				if (top < rect2.top) {
					top = rect2.top;
				}
				
				if (right > rect2.right) {
					right = rect2.right;
				}
				
				if (bottom > rect2.bottom) {
					bottom = rect2.bottom;
				}
				
				if (left <= right && top <= bottom) {
					if (top > r1.top) {
						ll3.append2(Rect.obtain(r1.left, r1.top, r1.right, top - 1));
					}
					
					if (left > r1.left) {
						ll3.append2(Rect.obtain(r1.left, top, left - 1, bottom));
					}
					
					if (right < r1.right) {
						ll3.append2(Rect.obtain(right + 1, top, r1.right, bottom));
					}
					
					if (bottom < r1.bottom) {
						ll3.append2(Rect.obtain(r1.left, bottom + 1, r1.right, r1.bottom));
					}
				}
				else {
					// Disjoint: a copy goes back and the taken original is released below.
					ll3.add(r1);
				}
				
				rect1.release();
			}
		}
		
	}
	
	public final void subtract(Rect rect) {
		int i = this.count;
		
		while (i-- > 0) {
			this.rects[i].intersectRect(rect);
		}
		
	}
	
	/**
	 * Leaves every non-empty pairwise intersection; an empty ll clears this list.
	 */
	public final void intersect(RectList ll) {
		if (ll.count == 0) {
			this.clear();
		}
		else {
			Rect rect = Rect.obtainEmpty();
			int i = this.count;
			
			while (i-- > 0) {
				Rect rect1 = this.takeAt(i);
				int j = ll.count;
				
				while (j-- > 0) {
					rect.copyFrom(rect1);
					rect.intersectRect(ll.rects[j]);
					if (rect.isValid()) {
						this.add(rect);
					}
				}
				
				rect1.release();
			}
			
			rect.release();
		}
	}
	
	public final void translate(int i, int j) {
		int k = this.count;
		
		while (k-- > 0) {
			Rect rect = this.rects[k];
			rect.left += i;
			rect.top += j;
			rect.right += i;
			rect.bottom += j;
		}
		
	}
	
	public final boolean isEmpty() {
		boolean ret;
		if (this.count == 0) {
			ret = true;
		}
		else {
			ret = false;
		}

		return ret;
	}
	
	/**
	 * Drops empty entries and trims or splits the rest until no two overlap. Entry order is not
	 * kept.
	 */
	public final void coalesce() {
		int i = 0;
		
		while (true) {
			if (i + 1 >= this.count) {
				return;
			}

			Rect rect;
			int n;
			if ((rect = this.rects[i]).left <= rect.right && rect.top <= rect.bottom) {
				int j = this.count;
				
				while (j - 1 > i) {
					j--;
					Rect rect2;

					if (!((rect2 = this.rects[j]).left <= rect2.right) || !(rect2.top <= rect2.bottom)) {
						this.removeAt(j);
						continue;
					}

					int left = rect.left;
					int top = rect.top;
					int right = rect.right;
					int bottom = rect.bottom;

					if (left < rect2.left) {
						left = rect2.left;
					}

					if (top < rect2.top) {
						top = rect2.top;
					}

					if (right > rect2.right) {
						right = rect2.right;
					}

					if (bottom > rect2.bottom) {
						bottom = rect2.bottom;
					}

					if (!(left <= right) || !(top <= bottom)) {
						continue;
					}

					// bit set for each edge of rect that lies inside rect2
					int n1;
					// A bit is set only when that edge of the overlap comes from rect2 and differs
					// from rect's edge.
					if (left == rect2.left && !(left == rect.left)) n1 = 1;
					else n1 = 0;
					int n2;
					if (right == rect2.right && !(right == rect.right)) n2 = 2;
					else n2 = 0;
					int n3;
					if (top != rect2.top || top == rect.top) n3 = 0;
					else n3 = 4;
					int n4;
					if (bottom != rect2.bottom || bottom == rect.bottom) n4 = 0;
					else n4 = 8;

					n = n1 | n2 | n3 | n4;

					switch (n) {
						case 0: {
							// No bit set means rect2 covers rect, so rect is emptied and removed
							// below.
							rect.left = rect.right + 1;
							j = -1;
							break;
						}
						case 1: {
							rect.right = rect2.left - 1;
							break;
						}
						case 2: {
							rect.left = rect2.right + 1;
							break;
						}
						case 3: {
							this.append2(Rect.obtain(rect2.left, rect.bottom + 1, rect2.right, rect2.bottom));
							rect2.bottom = rect.top - 1;
							break;
						}
						case 4: {
							rect.bottom = rect2.top - 1;
							break;
						}
						case 5: {
							this.append2(Rect.obtain(rect.left, rect2.top, rect2.left - 1, rect.bottom));
							rect.bottom = rect2.top - 1;
							break;
						}
						case 6: {
							this.append2(Rect.obtain(rect2.right + 1, rect2.top, rect.right, rect.bottom));
							rect.bottom = rect2.top - 1;
							break;
						}
						case 7: {
							rect2.top = rect.bottom + 1;
							break;
						}
						case 8: {
							rect.top = rect2.bottom + 1;
							break;
						}
						case 9: {
							this.append2(Rect.obtain(rect.left, rect.top, rect2.left - 1, rect2.bottom));
							rect.top = rect2.bottom + 1;
							break;
						}
						case 10: {
							this.append2(Rect.obtain(rect2.right + 1, rect.top, rect.right, rect2.bottom));
							rect.top = rect2.bottom + 1;
							break;
						}
						case 11: {
							rect2.bottom = rect.top - 1;
							break;
						}
						case 12: {
							this.append2(Rect.obtain(rect2.left, rect2.top, rect.left - 1, rect2.bottom));
							rect2.left = rect.right + 1;
							break;
						}
						case 13: {
							rect2.left = rect.right + 1;
							break;
						}
						case 14: {
							rect2.right = rect.left - 1;
							break;
						}
						case 15: {
							// rect2 lies inside rect and is dropped.
							this.removeAt(j);
							break;
						}
					}

					if (!(rect.left <= rect.right) || !(rect.top <= rect.bottom)) {
						this.removeAt(i);
						j = -1;
					}
				}

				// -1 means slot i now holds a different entry, so it is checked again.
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
	 * Removal is O(1) because the last entry moves into slot i. The caller owns the returned rect.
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
	
	/**
	 * Unlike takeAt, this releases the removed rect.
	 */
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
