/*
 * Animates a switch of content between two child frames. transitionTo swaps the frames so the new
 * target sits in frameA and the old content in frameB. It records start and end positions, locks
 * input, mutes EventLog and registers with ScreenRoot. Each later start() call moves both frames
 * by the elapsed fraction and, once time is up, detaches the old content. The tick after that
 * unregisters, unlocks input, unmutes EventLog and refocuses.
 */
package unnamed;

// Container that slides its previous content out and the new content in,
// interpolating the two frames' positions over currentDuration milliseconds.
public final class Transition extends Widget implements MenuAnimator {
	public static long duration = 250L;
	public long currentDuration = duration;
	public Widget previous;
	public boolean running;
	public Widget target;
	public Widget frameA = new Widget();
	public Widget frameB = new Widget();
	public int startX;
	public int startY;
	public int endX;
	public int endY;
	public int deltaX;
	public int deltaY;
	public Decorator decorator = new Decorator();
	public Rect margin;
	/**
	 * Set when the slide ends, so the next start() call does the cleanup.
	 */
	private boolean cleanupPending;
	public long startTime;
	
	
	public Transition() {
		setFocusableFlag(true);
		frameB.setParent(this, 0);
		frameA.setParent(this, 1);
		}
		
	public final void setPixels(int[] pixels) {
		decorator.pixels = pixels;
		}
		
	// Begins a sliding transition to the specified Widget; the previous
	// one is detached once the slide has finished.
	public final void transitionTo(Widget newTarget) {
		// Swapping turns the frame that held the old target into the outgoing frameB.
		Widget tmpWidget = frameB;
		frameB = frameA;
		frameA = tmpWidget;
		
		frameA.setBoundsIfChanged(getBounds().moveTo(0, 0));
		frameB.setBoundsIfChanged(getBounds().moveTo(0, 0));
		previous = target;
		
		if (previous != null) {
			previous.setFocused(false);
			// With no new target or no pixels, there is nothing to slide, so the old content is
			// detached at once.
			if ((newTarget == null) || (decorator.pixels == null)) {
				previous.setParent(null, 0);
				}
			}

		target = newTarget;
		
		if (target != null) {
			frameA.clearChildren();
			target.setParent(frameA, 0);
			}
		
		// With no new target, or with nothing shown before and no pixels, the outgoing frame is
		// emptied and no animation starts.
		if ((target == null) || ((previous == null) && (decorator.pixels == null))) { // bail out
			frameB.clearChildren();
			previous = null;
			return;
			}

		if (decorator.pixels == null) {
			// A one-entry placeholder with zero duration makes the slide finish on the first
			// start() tick, where elapsed time 0 is not below duration 0.
			decorator.pixels = new int[1];
			currentDuration = 0L;
			}
		else {
			currentDuration = duration;
			}

		Rect boundsB = frameA.getBounds();
		boundsB.left -= 1;
		boundsB.top -= 1;
		boundsB.right += 1;
		boundsB.bottom += 1;
		
		decorator.setStart(boundsB);
		decorator.setEnd(boundsB);

		Rect oldBounds = frameB.getBounds();
		startX = oldBounds.left;
		startY = oldBounds.top;
		Rect currentBounds = frameA.getBounds();
		endX = currentBounds.left;
		endY = currentBounds.top;
		Rect aDelta = decorator.getStart();
		deltaX = aDelta.left;
		deltaY = aDelta.top;
		Rect bDelta = decorator.getEnd();
		deltaX -= bDelta.left;
		deltaY -= bDelta.top;
		
		// frameA starts shifted back by the delta and slides into endX, endY.
		frameA.setBoundsIfChanged(getBounds().moveTo(endX - deltaX, endY - deltaY));
		InputLock.set(true, true);
		EventLog.setMuted(true);
		ScreenRoot.addListener((MenuAnimator) this);
		// A negative startTime tells start() to stamp the start time on its first tick.
		startTime = -1L;
		running = true;
		ScreenRoot.scheduleRepaint();
		}
		
	public final boolean setBoundsIfChanged(Rect bounds) {
		if (!super.setBoundsIfChanged(bounds)) {
			return false;
			}
		return true;
		}
		
	public final void layout() {}

	public final void paint(ArgbBitmap target, boolean fullRepaint) {}

	public final void update() {}

	public final void start() {
		if (running) {
			long time = TaskScheduler.currentTime();
			if (startTime < 0L) {
				time = (startTime = System.currentTimeMillis());
				}
			
			if ((time -= startTime) < 0L) {
				ScreenRoot.scheduleRepaint();
				return;
			}
			
			Widget frame1 = this.frameA;
			Widget frame2 = this.frameB;
			// With duration 250 and 125 ms elapsed the fraction is 0.5; with startX 0, endX 0 and
			// deltaX 100, frameB moves to 50 and frameA to -50.
			final float percent = (this.currentDuration == 0L) ? 0.0F : (time / (float) (this.currentDuration));
			final int startXOffset = (int) (this.startX + this.deltaX * percent + 0.5);
			final int startYOffset = (int) (this.startY + this.deltaY * percent + 0.5);
			final int endXOffset = (int) (this.endX - this.deltaX * (1.0F - percent) + 0.5);
			final int endYOffset = (int) (this.endY - this.deltaY * (1.0F - percent) + 0.5);

			if (time < this.currentDuration) {
				frame2.setBoundsIfChanged(frame2.getBounds().moveTo(startXOffset, startYOffset));
				frame1.setBoundsIfChanged(frame1.getBounds().moveTo(endXOffset, endYOffset));
				}
			else {
				this.running = false;
				// Cleanup is deferred, so input stays locked and EventLog muted until the
				// following call.
				this.cleanupPending = true;

				frame1.setBoundsIfChanged(frame1.getBounds().moveTo(this.endX, this.endY));
				this.frameB.clearChildren();
				if (this.previous != null) {
					this.previous.setParent(null, 0);
					this.previous = null;
					}
				}
			ScreenRoot.scheduleRepaint();
			}
		else if (cleanupPending) {
			cleanupPending = false;
			ScreenRoot.removeListener(this);
			InputLock.set(false, false);
			EventLog.setMuted(false);
			this.setFocusableFlag(true);
			this.setFocused(true);
			}
		}

	public final void stop() {}

	// Reads the bounds and the margin from the theme resource.
	public final void destroy() {
		// When the theme has no margin bounds, margin falls back to a rect of the widget's width
		// and height. The target is destroyed before the base class.
		this.setBoundsIfChanged(Theme.readRect(this.getResource(), "bounds"));
		margin = Theme.readRect(this.getResource().getChild("margin"), "bounds");
		if (margin == null) {
			margin = new Rect(this.getWidth(), this.getHeight());
			}
		if (this.target != null) {
			this.target.destroy();
			}
		super.destroy();
		}
		
	public final boolean setFocused(boolean focus) {
		// Focus is passed to the target only when the base class reports a change.
		if (!super.setFocused(focus)) {
			return false;
			}

		if (this.target != null) {
			this.target.setFocused(focus);
			}
		return true;
		}
	}
