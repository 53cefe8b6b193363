package unnamed;

import java.util.Vector;

/**
 * <p> The <code>RepaintManager</code> controls the order of repaints. It collects the dirty regions of the components, determines which components have
 * an overlapping paint area, and then repaints the intersecting areas in order.
 */
public class RepaintManager extends Component {

	/* ===== private members ===== */
	/**
	 * Reference to the current bitmap for the display.
	 */
	private IntBitmap buffer;

	/**
	 * List of dirty regions.
	 */
	private RectList dirtyRegions = new RectList();

	/**
	 * List of potentially drawable painters.
	 */
	private Vector painters = new Vector();

	/**
	 * The whole display area, at the origin.
	 */
	private Rect displayRect = new Rect(0, 0, 0, 0);

	/**
	 * Ordered component list.
	 */
	private Vector orderedPainters = new Vector();

	private RectList scratchRegions = new RectList();

	/**
	 * <p>
	 * Create a new RepaintManager.
	 *
	 * @param buffer
	 *            Target bitmap for compositing operations.
	 */
	public RepaintManager(IntBitmap buffer) {
		// Rect takes the last pixel index on each axis, so a 320x240 buffer gives right 319 and
		// bottom 239.
		super(new Rect(0, 0, buffer.getWidth() - 1, buffer.getHeight() - 1));
		setVisible(true);

		// Member initialization.
		displayRect.setSizeFrom(bounds);
		this.buffer = buffer;
		// The root component is its own manager.
		manager = this;

		// Initialize screen.
		requestRepaint();
	}

	/**
	 * Mark the whole display area as dirty.
	 */
	protected final void onAttached() {
		addDirtyRegion(displayRect);
	}

	/**
	 * Assign current manager to the added component.
	 *
	 * @param child
	 *            Container's new child
	 * @param index
	 *            Child's position in the viewer.
	 */
	public final boolean addChild(Component child, int index) {
		if (!super.addChild(child, index)) {
			return false;
		}

		// Initialize child.
		child.manager = this;
		return true;
	}

	/**
	 * <p>
	 * Perform a repaint of the display.
	 *
	 * @param regionOutput
	 *            Outputs the region that was repainted to this Rect.
	 */
	public final void repaint(Rect regionOutput) {
		// Reset the dirty regions of all queued painters.
		int count = painters.size();
		// count is read before the loop, so painters that onAttached appends during this pass are
		// not reset here.
		while (count-- > 0) {
			// Clear dirty regions.
			Component painter;
			(painter = (Component) painters.elementAt(count)).dirtyRegion.clear();
			painter.paintDirtyRegion.clear();
			// Each painter marks its area dirty again after the clear. For this manager that is
			// the whole display.
			painter.onAttached();
		}

		// Reset the buffer.
		buffer.reset();

		// Collect painters.
		collectComponents(orderedPainters, buffer.getBounds(), buffer.getOffsetX(), buffer.getOffsetY());

		// Collect all modified rects on the display.
		count = painters.size();
		// count is read again because the reset pass may have appended painters.
		while (count-- > 0) {
			// Process dirty regions.
			Component painter = (Component) painters.elementAt(count);
			dirtyRegions.addAll(painter.dirtyRegion);
			dirtyRegions.addAll(painter.paintDirtyRegion);
		}
		// Overlapping rects are merged once, before any painter claims its share.
		dirtyRegions.coalesce();
		if (regionOutput != null) {
			// The output starts inverted so the first painted rect sets all four edges. If nothing
			// is painted, left stays above right.
			regionOutput.left = Integer.MAX_VALUE;
			regionOutput.top = Integer.MAX_VALUE;
			regionOutput.right = Integer.MIN_VALUE;
			regionOutput.bottom = Integer.MIN_VALUE;
		}

		// Process dirty painters from last painter to first.
		int size = orderedPainters.size();
		// Painters are walked from last to first. A dirty area is painted only by the first
		// painter in that order that claims it, because the claimed part is taken out of
		// dirtyRegions.
		for (int index = size - 1; index >= 0; --index) {
			// Ignore components with no dirty area.
			Component painter;
			if ((painter = (Component) orderedPainters.elementAt(index)).dirtyRegion.isEmpty() || !painter.visible) {
				continue;
			}

			scratchRegions.clear();
			scratchRegions.addAll(painter.dirtyRegion);
			scratchRegions.intersect(dirtyRegions);
			if (scratchRegions.isEmpty()) {
				continue;
			}
			// Earlier painters in the order no longer see this area.
			dirtyRegions.subtractAll(scratchRegions);

			// Paint dirty regions of the component.
			Rect temp = Rect.obtainEmpty();
			int i = scratchRegions.size();
			while (i-- > 0) {
				// Clip the buffer to the dirty rect.
				Rect dirty = scratchRegions.get(i);
				buffer.getBounds().copyFrom(dirty);
				// The offset is set for each rect because the inner loop below moves it to other
				// painters.
				buffer.setOffset(painter.screenX, painter.screenY);

				// Paint the component.
				painter.paint(buffer, true);

				// Expand output region.
				if (regionOutput != null) {
					if (dirty.left < regionOutput.left) {
						regionOutput.left = dirty.left;
					}
					if (dirty.top < regionOutput.top) {
						regionOutput.top = dirty.top;
					}
					if (dirty.right > regionOutput.right) {
						regionOutput.right = dirty.right;
					}
					if (dirty.bottom > regionOutput.bottom) {
						regionOutput.bottom = dirty.bottom;
					}
				}

				// Draw the region for the remaining painters.
				for (int j = index + 1; j < orderedPainters.size(); ++j) {
					// Skip invisible components.
					Component other;
					// Painters after this one in the order are drawn again with paint(false) over
					// the same rect. Each is clipped to its own paintDirtyRegion, so they stay on
					// top.
					if (((other = (Component) orderedPainters.elementAt(j)).visible)) {
						buffer.setOffset(other.screenX, other.screenY);
						int k = other.paintDirtyRegion.size();
						while (k-- > 0) {
							temp.copyFrom(other.paintDirtyRegion.get(k));
							temp.intersectRect(dirty);
							if (temp.isValid()) {
								buffer.getBounds().copyFrom(temp);
								other.paint(buffer, false);
							}
						}
					}
				}
			}

			// Release scratch rectangles.
			temp.release();
		}

		// Clear dirty regions and caching information for our next run.
		count = painters.size();
		while (count-- > 0) {
			// Reset the painter flags.
			Component painter = (Component) painters.elementAt(count);
			// Clearing painterQueued lets addPainter queue the component again on the next run. Clearing
			// regionsQueued lets queueRegions add its regions again.
			painter.painterQueued = false;
			painter.regionsQueued = false;
		}
		orderedPainters.removeAllElements();
		painters.removeAllElements();
		dirtyRegions.clear();
		scratchRegions.clear();
	}

	/**
	 * <p>
	 * Queue the regions of a component for repaint, once per run.
	 *
	 * @param item
	 *            Component being repainted, hidden or detached.
	 */
	protected final void queueRegions(Component item) {
		// regionsQueued keeps a removed component's regions from being added twice in one run.
		if (!item.regionsQueued) {
			// Add painter dirty regions.
			item.regionsQueued = true;
			dirtyRegions.addAll(item.dirtyRegion);
			dirtyRegions.addAll(item.paintDirtyRegion);
		}
	}

	/**
	 * <p>
	 * Add a fresh painter to the painters list.
	 *
	 * @param item
	 *            A component with an added dirty region.
	 */
	protected final void addPainter(Component item) {
		// The painterQueued flag keeps a component in painters at most once. The contains check only
		// logs.
		if (!item.painterQueued) {
			// Add component to the batch.
			item.painterQueued = true;

			// Debug.
			if (painters.contains(item)) {
				System.out.println("--------------------------------------------- painter duplicated in repaintPainters!!!!!!!!!!!!!!!!");
			}

			painters.addElement(item);
		}
	}

	/**
	 * <p>
	 * Remove the painter from the list.
	 *
	 * @param item
	 *            Component that is queued.
	 */
	protected final void removePainter(Component item) {
		if (item.painterQueued) {
			// Clear component flag.
			item.painterQueued = false;
			painters.removeElement(item);
		}
	}
}
