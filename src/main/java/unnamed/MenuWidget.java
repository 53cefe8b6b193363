/*
 * A vertical menu of MenuItem children with a focus frame that slides between items. destroy
 * stacks the children top to bottom using theme resources and picks an initial selection. select
 * records the frame's start and end positions and the colors, then registers the widget with
 * ScreenRoot; start interpolates over 140 ms and animateSelection settles the frame. Key, pointer
 * and repeat-timer events all go through moveSelection or select, and layout and paint place and
 * draw the frame at selectionBounds.
 */
package unnamed;

public final class MenuWidget extends ScreenWrapper
				implements StateListener, VisibilityListener, KeyHandler, PointerListener, MenuAnimator {

	public Rect menuBounds = new Rect();
	public Layer focusFrame;
	public Rect focusBounds = new Rect();
	public Rect selectionBounds = new Rect();
	
	public Rect startBounds = new Rect();
	public Rect endBounds = new Rect();
	
	public long endTime;
	public long startTime;
	
	/**
	 * Key-repeat timer: it is scheduled 220 ms after a direction key and re-armed every 120 ms by
	 * onStateChanged. Any key press or loss of focus cancels it.
	 */
	public RepeatTask timer = new RepeatTask(this);
	public MenuItem selected;
	
	public int paddingY;

	public boolean highlighted;
	public boolean selectionActive;
	public boolean pressed;
	public boolean animateKeys = true;
	
	private boolean initializing;
	private int startColor;
	private int targetColor;

	public MenuWidget(Transition t) {
		super(t);
		setAttached(true);
		setFocusableFlag(true);
		initializing = true;
		this.initializing = true;
	}
	
	/**
	 * Global registrations are added or removed only when the superclass accepts the change.
	 * Losing focus also cancels the repeat timer and drops the animation listener.
	 */
	public final boolean setFocused(boolean yes) {
		if (!super.setFocused(yes)) return false;
		if (yes) {
			EventLog.add(this);
			Registry.add(this);
			SoftkeyScreen.setSoftkeyText((Object) this);
		}
		else {
			EventLog.remove(this);
			Registry.remove(this);
			SoftkeyScreen.clearSoftkeyText((Object) this);
			TaskScheduler.cancel(timer);
			ScreenRoot.removeListener(this);
		}
		return true;
	}

 	final public void destroy() {

		// Without a theme resource nothing can be measured, so the layout is skipped.
		if (getResource() == null) return;

		this.setBoundsIfChanged(this.content.getBounds().withOrigin(0, 0));

		// Theme values are read only once; a non-null focusFrame shows they are already loaded.
		if (this.focusFrame == null) {
			ResourceNode res;

			res = getResource().findChild("menu", null, null);
			this.menuBounds = Theme.readRect(res, "bounds");
			this.paddingY = Theme.readInteger(res, "pady");

			res = getResource().findChild("focus", null, null);
			this.focusFrame = Theme.readBackground(res);
			this.focusBounds.setFrom(Theme.readRect(res, "bounds"));
		}

		// Items are stacked from menuBounds.top. Each item is placed paddingY below the previous
		// item's bottom, and that bottom is read only after the item's own destroy has sized it.
		int cury = this.menuBounds.top;
		MenuItem item = null;
		Rect ir = null;

		for (int i = 0; i < this.children.size(); i++) {
			item = (MenuItem) this.children.elementAt(i);
			ir = item.getBounds();
			ir.left = this.menuBounds.left;
			ir.right = this.menuBounds.right;
			ir.setLocation(ir.left, cury);
			item.setBoundsIfChanged(ir);
			item.destroy();
			cury = item.getBounds().bottom + this.paddingY;
			item.addChild(this);
		}

		// ir is recomputed as the focus frame around the last item, and its bottom plus one
		// becomes the widget's height.
		positionOn(ir, item);

		int realheight = ir.bottom + 1;

		this.setBoundsIfChanged(this.getBounds().withSize(this.getWidth(), realheight));

		MenuItem initsel;

		// The active child wins; otherwise the first child is selected.
		initsel = (MenuItem) ComponentUtil.findActive(children);
		if (initsel == null) initsel = (MenuItem) this.children.elementAt(0);
		this.highlighted = true;
		this.pressed = false;
		this.select(initsel);
		// Settling at once puts the frame on the initial item without the slide.
		this.animateSelection();
		repaint();
		ScreenRoot.scheduleRepaint();

		super.destroy();
	}

	/**
	 * Does nothing for the current item. Otherwise it clears the old item's armed, focused and
	 * active state and stores the frame's current spot as startBounds and its spot on the target
	 * as endBounds. It then zeroes the times so the next start call begins the 140 ms animation.
	 */
	private void select(MenuItem target) {
		if (target == this.selected) return;

		pressed = false;
		this.selectionActive = false;

		if (selected != null) {
			this.selected.setArmed(false);
			this.selected.setFocused(false);
			this.selected.setActive(false);
		}
		if (this.selected != null) {
			this.selected.refreshState(false);
		}

		this.selected = target;
		startBounds.setFrom(selectionBounds);
		positionOn(endBounds, this.selected);
		startColor = selected.currentColor;
		if (this.highlighted) {
			this.targetColor = this.selected.focusColor;
		}
		else if (this.pressed) {
			this.targetColor = this.selected.selectedColor;
		}
		else {
			targetColor = this.selected.normalColor;
		}

		ScreenRoot.addListener((MenuAnimator) this);
		endTime = (startTime = 0);
		repaint();
		ScreenRoot.scheduleRepaint();
	}

	/**
	 * Ends an animation: it snaps selectionBounds onto the selected item, stops listening and
	 * marks the selection active. It then applies the focused or active state, or refreshes the
	 * item when neither highlighted nor pressed is set.
	 */
	private void animateSelection() {

		positionOn(selectionBounds, this.selected);
		ScreenRoot.removeListener(this);
		selectionActive = true;

		if (this.highlighted || this.pressed) {
			if (this.highlighted) this.selected.setFocused(true);
			if (this.pressed) this.selected.setActive(true);
		}
		else {
			this.selected.refreshState(true);
		}

		repaint();
		ScreenRoot.scheduleRepaint();
	}

	
	/**
	 * Sizes dst like focusBounds and aligns it on the item's bounds with the given alignment
	 * codes. It then offsets dst by focusBounds' left and top, so the theme's inset is kept.
	 */
	private void positionOn(Rect dst, Widget ei) {
		Rect ir = ei.getBounds();

		dst.setFrom(this.focusBounds);
		Decorator.align(ir, dst, new int[] { 24, 25 });
		dst.offset(
				this.focusBounds.left,
				this.focusBounds.top);
	}
	
	/**
	 * A focus change to the positive softkey toggles the selected item's active state.
	 */
	final public void onFocusChanged(Widget w, boolean focus) {
		if (!focus) return;
		if (w == SoftkeyScreen.getPositiveSoftkey()) {
			selected.setActive(!selected.active);
		}
	}
	
	final public void update() {}
	
	final public void stop() {}

	/**
	 * Moves the focus frame and blends the item color from start to end
	 * over 140 ms.
	 */
	final public void start() {
		long curtime = System.currentTimeMillis();
		if (!this.initializing) {
			this.startTime = curtime;
		}
		
		// A zero startTime, as set by select, begins the animation: the end is fixed 140 ms ahead
		// and nothing moves on this call.
		if (this.startTime <= 0) {
			this.startTime = curtime;
			this.endTime = startTime + 140;
		}
		else {
			repaint();

			// Once the end time passes, the frame snaps to the target and the listener is removed.
			if (curtime >= endTime) {
				animateSelection();
				return;
			}
			
			// Abstract length proportion in time.
			float len = (float) (curtime - this.startTime) /
						(float) (this.endTime - this.startTime);
			
			// Example: with startBounds.top 40, endBounds.top 80 and 70 ms of 140 gone, len is 0.5
			// and y is 60; only the top edge moves.
			int y = (int) (((this.endBounds.top - this.startBounds.top) * len) + (float) this.startBounds.top);
			this.selectionBounds.setTop(y);
			
			// len is scaled to 0..256 to weight the blend; at len 0.5 the weight is 128.
			int col = ArgbBitmap.blendPixel(this.targetColor, this.startColor, (int) (len * 0x100));
			selected.currentColor = col;
			selected.repaint();
		}

		ScreenRoot.scheduleRepaint();
	}

	/**
	 * Moves the selection by step items and skips unfocusable ones by widening the step in the
	 * same direction; out-of-range indices wrap around the list. The return value is always true.
	 */
	private boolean moveSelection(int step, boolean cycle) {

		int selindex = this.children.indexOf(selected);
		int sel = selindex + step;

		boolean com = true;

		if (sel < 0) {
			// A negative index is wrapped into range: with 5 children, sel -1 gives (5 + -1) % 5 =
			// 4.
			sel = (this.children.size() + (sel % this.children.size())) % this.children.size();
			// An unfocusable item is stepped over as in range, until the current item ends the round.
			if (!((Widget) this.children.elementAt(sel)).focusable && sel != selindex)
				return this.moveSelection(step - 1, cycle);
			this.select((MenuItem) this.children.elementAt(sel));
			// After wrapping, the frame jumps straight to the item without the slide.
			animateSelection();
		}
		else if (sel >= this.children.size()) {
			// With 5 children, sel 5 wraps to 0.
			sel = sel % this.children.size();
			if (!((Widget) this.children.elementAt(sel)).focusable && sel != selindex)
				return this.moveSelection(step + 1, cycle);
			this.select((MenuItem) this.children.elementAt(sel));
			animateSelection();
		}
		else {
			
			// An active timer need to be refreshed
			// when we run into an edge.
			if ((sel == 0 || sel == this.children.size() - 1) &&
				TaskScheduler.isScheduled(this.timer)) {
				TaskScheduler.schedule(this.timer, 340);
			}
			
			Widget e = (Widget) this.children.elementAt(sel); 

			if (!e.focusable) {
				// Recursing with a step one larger skips the unfocusable item.
				this.moveSelection(step + (step > 0 ? 1 : -1), cycle);
			}
			else {
				MenuItem item = (MenuItem) this.children.elementAt(sel); 
				if (item != this.selected) {
					this.select(item);
				}
			}
		}

		return com;
	}
	
	/**
	 * Any key press cancels the repeat timer and refocuses a settled item. For keys matched by
	 * hasKey(3), bit 0 of keys selects the step -1, otherwise 1, and that step is kept for
	 * repeats.
	 */
	final public void onInput(KeyEvent ke) {
		if (ke.isPress()) {
			this.highlighted = true;
			TaskScheduler.cancel(this.timer);

			if (this.selectionActive)
				this.selected.setFocused(true);
		}
		if (ke.hasKey(3)) {
			this.highlighted = true;
			this.direction = (ke.keys & 1) != 0 ? -1 : 1;

			this.moveSelection(this.direction, false);

			if (this.animateKeys)
				TaskScheduler.schedule(this.timer, 220);
		}
	}

	/**
	 * Last step taken by a key, -1 or 1, which the repeat timer reuses.
	 */
	private int direction;

	/**
	 * Each timer firing re-arms the timer for 120 ms and repeats the last step with highlighted
	 * cleared, so repeated moves aim at the normal color.
	 */
	final public void onStateChanged(RepeatTask task) {
		if (task == this.timer) {
			this.highlighted = false;
			TaskScheduler.schedule(this.timer, 120);
			this.moveSelection(this.direction, true);
		}
	}
	
	final public void onDrag(int rx, int ry) {
		// Pointer coordinates are made local by subtracting absX and absY.
		int x = rx - this.absX;
		int y = ry - this.absY;
		this.highlighted = true;
		this.pressed = false;
		MenuItem e = (MenuItem) childAt(x, y);
		if (e == null) return;
		// An item is selected only if it accepts being armed.
		if (e.setArmed(true) && e != this.selected) {
			this.select(e);
		}
	}
	
	final public void onRelease(int x, int y) {
		Widget e = (Widget) childAt(x - this.absX, y - this.absY);
		if (e == null) return;
		e.setArmed(false);
		// Releasing on the selected item activates it if it is already focused; otherwise the
		// release only records pressed.
		if (this.selected == e) {
			if (this.selected.focused) {
				this.selected.setActive(true);
				return;
			}
			this.pressed = true;
		}
	}
	
	final public void onPress(int x, int y) {
		MenuItem e = (MenuItem) childAt(x - this.absX, y - this.absY);
		// A press outside all items disarms the selected item.
		if (e == null) {
			this.selected.setArmed(false);
			return;
		}

		if (e.setArmed(true)) {
			if (e != this.selected) {
				this.select(e);
			}
		}
	}
	
	final public void layout() {
		// Nothing is placed until the frame has a position. The frame's clip, moved to the frame's
		// corner, is marked dirty along with the frame area.
		if (!this.selectionBounds.isEmpty()) {
			this.focusFrame.setBounds(this.selectionBounds);

			if (focusFrame.clip != null) {
				final Rect newClip = Rect.of(this.focusFrame.clip);
				newClip.moveTo(this.selectionBounds.left, this.selectionBounds.top);
				markDirty(newClip);
				newClip.recycle();
			}
			markDirtyAfter(this.selectionBounds);
		}
	}
	
	final public void paint(ArgbBitmap buffer, boolean clear) {
		focusFrame.paint(buffer, clear);
	}
}
