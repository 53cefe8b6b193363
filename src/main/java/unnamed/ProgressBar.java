/*
 * A titled progress bar. destroy reads theme colors and stretch images, lays out a title label and
 * computes fillBounds below it. paint draws the background bar across fillBounds and the fill bar
 * over a width set by progress. setProgress only stores the value and asks for a repaint, and
 * setBoundsIfChanged reruns the layout when the new bounds don't contain the display clip.
 */
package unnamed;

public final class ProgressBar extends ScreenWrapper {
	
	public Rect lastBounds = new Rect();
	public TextBlock label = new TextBlock();
	public FrameBorder backgroundBar;
	public FrameBorder fillBar;
	
	public Rect fillBounds = new Rect();

	public String title;

	public float progress;

	public int fillOffset;

	public ProgressBar(Transition t, String title) {
		super(t);
		this.title = title;
		setAttached(true);
		setFocusableFlag(true);
	}

	final public void setProgress(float progress) {
		this.progress = progress;
		repaint();
		ScreenRoot.scheduleRepaint();
	}


	final public void destroy() {

		// Without a theme resource no layout is done.
		if (getResource() == null) return;
		final ResourceNode res;
		res = getResource().findChild("color", null, null);
		final Rect cb;
		setBoundsIfChanged(this.content.bounds);
		cb = getBounds().withOrigin(0, 0);
		
		label.setVisible(true);

		label.owner = getResource();
		label.text = "normal";
		label.layout();
		label.color = Theme.parseColor(res.getString("normal"));

		label.maxWidth = 24;
		label.maxHeight = 21;
		label.setText(title);

		this.label.setBounds(cb);
		// The label first gets the full area so its text can be measured, then is cut down to the
		// text height.
		cb.bottom = this.label.getTextBounds().height();
		label.setBounds(cb);

		if (this.fillBar == null) {
			this.fillBar = Theme.loadStretchImage(getResource(), "progress_bar");
		}
		if (this.backgroundBar == null) {
			this.backgroundBar = Theme.loadStretchImage(getResource(), "progress_bg");
		}

		// fillOffset is the width of the two end caps plus one, which is the narrowest the fill is
		// ever drawn.
		this.fillOffset = this.backgroundBar.left.width + this.backgroundBar.right.width + 1;
		this.fillBounds.setFrom(getBounds());
		this.fillBounds.left = 0;
		this.fillBounds.right = Display.getWidth() - 1;
		// The bar starts one and a half font heights below the label and is as tall as the
		// background's top and bottom caps plus one.
		this.fillBounds.top = cb.bottom + (label.font.height * 3 / 2);
		this.fillBounds.bottom = this.fillBounds.top
				+ this.backgroundBar.top.height + this.backgroundBar.bottom.height + 1;
		repaint();
		super.destroy();
	}	


	public final boolean setBoundsIfChanged(Rect rr) {
		final Rect clip = Display.getClipRect();
		if (!super.setBoundsIfChanged(rr)) return false;
		// When the clip is not inside rr, the new bounds are saved and the layout is redone.
		if (!rr.contains(clip)) {
			lastBounds.set(rr);
			destroy();
		}
		return true;
	}


	final public void layout() {
		markDirtyAfter(Display.getScreenRect());
	}

	final public void paint(ArgbBitmap buffer, boolean clear) {

		label.paint(buffer, clear);

		Rect rr = this.fillBounds.copy();

		this.backgroundBar.draw(buffer, rr, 256);

		// Example: with width 200, fillOffset 21 and progress 0.5, the fill is 21 + 179*0.5 = 110
		// pixels wide, so even progress 0 still shows the end caps.
		rr.setWidth((int) (this.fillOffset + ((rr.width() - this.fillOffset) * progress)));

		this.fillBar.draw(buffer, rr, 256);

		rr.recycle();
	}
}
