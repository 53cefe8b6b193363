/*
 * Shows a PageView with a page label such as "3/12" and left and right arrow buttons along the
 * bottom. Pressing the view enables the pager and starts key listening. Keys 4 and 8 hover an
 * arrow, and a hovered arrow moves the pager's target page one step, then repeats through
 * repeatTimer while it stays hovered. Each page move and each pager change runs updateLabel, which
 * rebuilds the label and lays out the label row and both arrows, and register sizes the pager to
 * leave room for that row beneath it.
 */
package unnamed;

import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.Task;
import com.pelbelor.pia.TimerListener;

public final class PageNavigatorView extends ScreenEvent implements KeyListener, TimerListener {
  /**
   * Told to update its menu each time the view becomes pressed.
   */
  private PageInfoDialog listener;
  private Rect bodyBounds;
  private Rect lastBounds;
  private BitmapFont pageFont;
  private int textX;
  private int textY;
  private String pageText;
  private int textColor;
  private MenuItem prevButton;
  private MenuItem nextButton;
  public final PageView pager;
  private Task repeatTimer;

  public PageNavigatorView(final PageInfoDialog listener, final ViewTransition transition, final String path) {
    super(transition);
    this.listener = listener;
    bodyBounds = new Rect();
    lastBounds = new Rect();
    pageText = "";
    prevButton = new MenuItem(this, 1, 512, false, true, true, false);
    nextButton = new MenuItem(this, 2, 512, false, true, true, false);
    repeatTimer = new BacklightTimer(this);
    pager = new PageView(this, 0, path);
    pager.setListener(this);

    setVisible(true);
    setClickable(true);
    pager.addListener(this);

    pageFont = ThemeLoader.getFont(ThemeLoader.screen, "medium");
    prevButton.setImageName("arrow_left");
    nextButton.setImageName("arrow_right");
    prevButton.addListener(this);
    nextButton.addListener(this);
  }

  public final void updateLabel() {
    // The value from getTargetIndex() is used as a zero-based page index, so the label shows one
    // more.
    int page = pager.getTargetIndex() + 1;
    int count = pager.getPageCount();

    // An empty pager, or a target past the last page, is laid out as "0/0", and the text is
    // blanked after layout below.
    if (count == 0 || page > count) {
      page = 0;
      count = 0;
    }

    pageText = '/' + Integer.toString(count, 10);
    // One zero per character of "/count": for count 12, "/12" gives "000", and doubling its width
    // plus 12 leaves room for "12/12" with a margin, so the row width depends only on the total.
    String zeros = "";
    for (int i = 0; i < pageText.length(); ++i) {
      zeros += "0";
    }
    pageText = Integer.toString(page, 10) + pageText;

    final int width = (pageFont.measureWidth(zeros) << 1) + 12;

    final Rect area = getBounds().moveOriginTo(0, 0);

    // The row is as tall as the larger of the arrow height and the negated minimum y offset of the
    // font.
    int height = nextButton.getHeight();
    if (-pageFont.getMinYOffset() > height) {
      height = -pageFont.getMinYOffset();
    }
    final Rect bounds = getBounds();
    bounds.top = bounds.bottom - height + 1;
    bounds.setWidth(width);
    SizeConstraint.applyModes(area, bounds, new int[] { 21, 24 });

    // Text is centred horizontally in the row, and its baseline sits below the row top by the
    // negated minimum y offset.
    textX = bounds.left + (bounds.getWidth() - pageFont.measureWidth(pageText))/2;
    textY = bounds.top - pageFont.getMinYOffset();

    final Rect prevButtonBounds = prevButton.getBounds();
    SizeConstraint.applyModes(bounds, prevButtonBounds, new int[] { 32, 21 });
    prevButton.setBounds(prevButtonBounds);

    final Rect nextButtonBounds = nextButton.getBounds();
    SizeConstraint.applyModes(bounds, nextButtonBounds, new int[] { 33, 21 });
    nextButton.setBounds(nextButtonBounds);
    SizeConstraint.applyModes(bounds, nextButtonBounds, new int[] { 24, 25 });
    // Clearing only after layout keeps the row and arrows placed even when there is nothing to
    // show.
    if (count == 0) {
      pageText = "";
    }

    requestRepaint();
    GameCanvas.scheduleRepaint();
  }

  /**
   * Toggles PageView animation.
   */
  public final void setPagerActive(final boolean active) {
    // Returns early when the paused state already equals the argument; otherwise the argument goes
    // straight to setPaused and also decides whether the arrows are visible. Clearing the hover
    // when it is false lets onTimerFired stop repeating on its next tick.
    if (pager.isPaused() == active) {
      return;
    }
    pager.setPaused(active, 0);
    if (!active) {
      prevButton.setHovered(false);
      nextButton.setHovered(false);
    }
    prevButton.setVisible(active);
    nextButton.setVisible(active);
  }

  public final boolean setPressed(final boolean pressed) {
    if(!canSetPressed(pressed)) {
      return false;
    }
    
    super.setPressed(pressed);

    // Keys are handled only while pressed. Pressing jumps the pager to its current page with no
    // delay and shows the arrows; releasing pauses the pager, clears both hovers, cancels any
    // repeat and stops key listening.
    if (pressed) {
      pager.setEnabled(true);
      pager.showPage(pager.getCurrentIndex(), 0L);
     
      KeyManager.addListener(this);
      prevButton.setVisible(true);
      nextButton.setVisible(true);
      listener.updateMenu();
    } else {
      pager.setPaused(true, 0);
      prevButton.setHovered(false);
      nextButton.setHovered(false);
      Scheduler.cancelTask(repeatTimer);
      
      KeyManager.removeListener(this);
    }
    
    return true;
  }

  public final void register() {
    if (getContainer() == null) return;

    bodyBounds.copyFrom(this.target.getMargin());
    // setBounds calls register again when the size changes, so register can run twice in a row; on
    // the second pass the size matches and the recursion stops.
    setBounds(bodyBounds);

    prevButton.register();
    nextButton.register();

    int buttonHeight = nextButton.getHeight();

    if (-pageFont.getMinYOffset() > buttonHeight) {
      buttonHeight = -pageFont.getMinYOffset();
    }

    final Rect bounds = getBounds().moveOriginTo(0, 0);
    // Compute approximate pager bounds.
    bounds.bottom -= (buttonHeight * 10)/7;
    pager.setBounds(bounds);
    pager.register();

    final XmlElement colors = getContainer().findInAncestors("color", null, null);
    textColor = ThemeLoader.parseColor(colors.getAttribute("normal"));

    requestRepaint();

    super.register();
  }

  public final boolean setBounds(final Rect bounds) {
    final Rect oldBounds = getBounds();
    
    if(!super.setBounds(bounds)) {
      return false;
    }
    
    if(!bounds.hasSameSize(oldBounds)) {
      lastBounds.setSizeFrom(bounds);
      register();
    }
    
    return true;
  }

  protected final void onAttached() {
    addPaintRegion(getBounds().moveOriginTo(0, 0));
  }

  protected final void paint(final IntBitmap bitmap, final boolean selected) {
    pageFont.drawString(pageText, bitmap, textX, textY, textColor, 256);
  }

  public final void onKeyStateChanged(final KeyChangeEvent e) {
    // Keys are ignored while the arrows are hidden.
    if (!prevButton.isVisible()) return;

    // A press only hovers a button, and the paging comes from onArrowHovered. A release cancels
    // the repeat and clears that hover.
    if (e.hasPressedKeys()) {
      if (e.isKeyPressed(4)) {
        prevButton.setHovered(true);
      } else if (e.isKeyPressed(8)) {
        nextButton.setHovered(true);
      }
    } else if (e.hasReleasedKeys()) {
      Scheduler.cancelTask(repeatTimer);
      if (e.isKeyReleased(4)) {
        prevButton.setHovered(false);
      } else if (e.isKeyReleased(8)) {
        nextButton.setHovered(false);
      }
    }
  }

  /**
   * Only hovering a button pages. The first step is immediate, the repeat starts after 400 ms,
   * then continues every 100 ms while the button stays hovered.
   */
  public final void onArrowHovered(final Widget button, final boolean hovered) {
    if (!hovered) {
      return;
    }
    if (button == prevButton) {
      pager.showPage(pager.getTargetIndex() - 1, 0);
      updateLabel();
      // An arrow held for one second pages at 0, 400, 500, ..., 1000 ms, eight steps in all.
      Scheduler.rescheduleTask(repeatTimer, 400L);
    } else if (button == nextButton) {
      pager.showPage(pager.getTargetIndex() + 1, 0);
      updateLabel();
      Scheduler.rescheduleTask(repeatTimer, 400L);
    }
  }

  public final void onTimerFired(BacklightTimer timer) {
    // The repeat goes on only while an arrow remains hovered; when neither is, the timer is not
    // rescheduled and stops. The previous arrow wins if both are hovered.
    if (timer == repeatTimer) {
      if (prevButton.isHovered()) {
        pager.showPage(pager.getTargetIndex() - 1, 0);
        updateLabel();
        Scheduler.rescheduleTask(repeatTimer, 100L);
      } else if (nextButton.isHovered()) {
        pager.showPage(pager.getTargetIndex() + 1, 0);
        updateLabel();
        Scheduler.rescheduleTask(repeatTimer, 100L);
      }
    }
  }

  public final void onPagerChanged(Object pager) {
    if (pager == this.pager) {
      updateLabel();
    }
  }
}
