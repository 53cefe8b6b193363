/*
 * Draws a wrapped text label at the top of the view and a stretched bar image below it. A fill
 * image is drawn over the bar, and its width follows the progress value. register lays out the
 * label, loads both images once and computes the bar rectangle; paint only draws from that stored
 * layout, and setProgress just stores the value and requests a repaint.
 */
package unnamed;

import com.pelbelor.pia.GameCanvas;

public final class ProgressBarView extends ScreenEvent {  
  private Rect frameBounds;

  private TextStyle textLabel;
  private ImageBorders backgroundIcon;
  private ImageBorders fillIcon;

  private Rect fillBounds;
  private float progress;
  private int fillInset;
  private String label;

  public ProgressBarView(final ViewTransition transition, final String label) {
    super(transition);
    frameBounds = new Rect();
    textLabel = new TextStyle();
    fillBounds = new Rect();
    this.label = label;
    setVisible(true);
    setClickable(true);
  }

  public final void setProgress(final float progress) {
    this.progress = progress;
    requestRepaint();
    GameCanvas.scheduleRepaint();
  }

  public final void register() {
    if (getContainer() == null) return;

    final XmlElement colors = getContainer().findInAncestors("color", null, null);
    
    setBounds(this.target.getMargin());

    final Rect area = getBounds().moveOriginTo(0, 0);

    textLabel.setWrapped(true);
    textLabel.setElement(getContainer());
    textLabel.setStyleName("normal");
    textLabel.applyStyle();
    textLabel.setColor(ThemeLoader.parseColor(colors.getAttribute("normal")));
    textLabel.setHorizontalAlign(24);
    textLabel.setVerticalAlign(21);
    textLabel.setText(label);
    textLabel.clip(area);

    // The label is clipped once to learn its wrapped height, then again to an area ending at that
    // height, and the bar is placed under that bottom.
    area.bottom = textLabel.getBounds().getHeight();
    textLabel.clip(area);
    
    if (fillIcon == null) {
      fillIcon = ThemeLoader.getStretchImage(getContainer(), "progress_bar");
    }
    
    if (backgroundIcon == null) {
      backgroundIcon = ThemeLoader.getStretchImage(getContainer(), "progress_bg");
    }
    
    // The fill is never narrower than the two background side edges plus one pixel, so its edges
    // still draw at progress 0.
    fillInset = (backgroundIcon.leftEdge.getWidth()
      + backgroundIcon.rightEdge.getWidth()
      + 1);
    fillBounds.copyFrom(getBounds());
    // The bar spans the canvas width with fixed margins, not the view bounds, and begins one and a
    // half label line heights below the label.
    fillBounds.left = 8;
    fillBounds.right = GameCanvas.getWidth() - 9;
    fillBounds.top = area.bottom + (textLabel.getFont().getLineHeight()*3)/2;
    fillBounds.bottom = fillBounds.top
      + backgroundIcon.topEdge.getHeight()
      + backgroundIcon.bottomEdge.getHeight();
    requestRepaint();
    super.register();
  }

  public final boolean setBounds(final Rect bounds) {
    final Rect oldBounds = getBounds();
    
    if(!super.setBounds(bounds)) {
      return false;
    }
    if(!bounds.hasSameSize(oldBounds)) {
      frameBounds.setSizeFrom(bounds);
      register();
    }
    
    return true;
  }

  protected final void onAttached() {
    addPaintRegion(getBounds().moveOriginTo(0, 0));
  }

  protected final void paint(final IntBitmap bitmap, final boolean opaque) {
    textLabel.apply(bitmap, opaque);

    // Drawing into a copy keeps fillBounds unchanged by setWidth, and release hands the copy back.
    // For example, width 200, inset 9 and progress 0.5 give 9 + 191 * 0.5, or 104 pixels of fill.
    final Rect fillRect = fillBounds.obtainCopy();
    backgroundIcon.drawInto(bitmap, fillRect, 256);
    fillRect.setWidth((int)(fillInset + (fillRect.getWidth() - fillInset) * progress));
    fillIcon.drawInto(bitmap, fillRect, 256);
    fillRect.release();
  }
}
