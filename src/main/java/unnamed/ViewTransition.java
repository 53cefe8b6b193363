/*
 * Container widget that swaps the page it shows, sliding the old page out and the new one in,
 * using two holder widgets that trade roles on each transitionTo. transitionTo sets the start,
 * target and offset, suspends key and event input, and subscribes for paint callbacks. beforePaint
 * moves both holders every frame, and one frame after the slide ends it unsubscribes and restores
 * input.
 */
package unnamed;

import com.pelbelor.pia.EventDispatcher;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.PaintListener;
import com.pelbelor.pia.Scheduler;

public final class ViewTransition extends Widget implements PaintListener {
    /**
     * Slide length, compared with the elapsed time that beforePaint measures from
     * System.currentTimeMillis.
     */
    private static long DEFAULT_DURATION = 250;

    private Widget current;
    private Widget previous;
    /**
     * Both holders are attached to this widget in the constructor and swapped on every transition.
     */
    private Widget incoming = new Widget();
    private Widget outgoing = new Widget();
    private Rect margin;

    private SizeConstraint slideAnim = new SizeConstraint();
    private boolean animating;
    private boolean finished;
    private long startTime;
    private long duration = DEFAULT_DURATION;
    private int startX;
    private int startY;
    private int targetX;
    private int targetY;
    /**
     * Slide offset: the incoming holder starts this far before its target, and the outgoing one
     * ends this far past its start.
     */
    private int deltaX;
    private int deltaY;

    public ViewTransition() {
        setClickable(true);

        outgoing.setParent(this, 0);
        incoming.setParent(this, 1);
    }

    protected final void onAttached() {
    }

    public final void setSlideModes(int[] slideModes) {
        slideAnim.setFilters(slideModes);
    }

    public final Rect getMargin() {
        return margin;
    }

    protected final void transitionTo(Widget child) {
        Widget temp = outgoing;
        outgoing = incoming;
        incoming = temp;

        incoming.setBounds(getBounds().moveOriginTo(0, 0));
        outgoing.setBounds(getBounds().moveOriginTo(0, 0));

        previous = current;
        if (previous != null) {
            previous.setPressed(false);
            // Without a new page or slide modes, nothing animates the old page, so it is detached
            // at once.
            if (child == null || slideAnim.getFilters() == null) {
                previous.setParent(null, 0);
            }
        }

        current = child;
        if (child != null) {
            incoming.removeAllChildren();
            child.setParent(incoming, 0);
        }

        // Clearing the page, or showing a first page without slide modes, takes effect at once
        // with no animation.
        if (child == null || (previous == null && slideAnim.getFilters() == null)) {
            outgoing.removeAllChildren();
            previous = null;
            return;
        }

        // A previous page without slide modes still gets a zero-length animation, so it is
        // detached on the first frame.
        if (slideAnim.getFilters() == null) {
            slideAnim.setFilters(new int[1]);
            duration = 0;
        } else {
            duration = DEFAULT_DURATION;
        }

        Rect rect = incoming.getBounds();
        rect.left--;
        rect.top--;
        rect.right++;
        rect.bottom++;

        slideAnim.setMinSize(rect);
        slideAnim.setMaxSize(rect);

        rect = outgoing.getBounds();
        startX = rect.left;
        startY = rect.top;

        rect = incoming.getBounds();
        targetX = rect.left;
        targetY = rect.top;

        // The delta is the minimum-size origin minus the resolved maximum-size origin. A delta of
        // (-240, 0) starts incoming 240 right of its target, while outgoing ends 240 left of its
        // start.
        rect = slideAnim.getMinSize();
        deltaX = rect.left;
        deltaY = rect.top;

        rect = slideAnim.resolveMaxSize();
        deltaX -= rect.left;
        deltaY -= rect.top;

        incoming.setBounds(getBounds().moveOriginTo(targetX - deltaX, targetY - deltaY));

        // Input stays suspended until beforePaint finishes the slide. A startTime of -1 tells the
        // first frame to read the clock.
        KeyManager.setSuspended(true, true);
        EventDispatcher.setSuspended(true);

        GameCanvas.addPaintListener(this);

        startTime = -1;
        animating = true;
        GameCanvas.scheduleRepaint();
    }

    protected final void paint(IntBitmap target, boolean disabled) {
    }

    public final Widget getCurrentPage() {
        return current;
    }

    /**
     * Passes the state to the current page only when this widget accepted the change.
     */
    public final boolean setPressed(boolean pressed) {
        if (!super.setPressed(pressed)) {
            return false;
        }

        if (current != null) {
            current.setPressed(pressed);
        }

        return true;
    }

    public final boolean setBounds(Rect bounds) {
        if (!super.setBounds(bounds)) {
            return false;
        }

        return true;
    }

    public final void register() {
        setBounds(ThemeLoader.getRectangle(getContainer(), "bounds"));

        // Falls back to a margin the size of this widget when the theme has none.
        margin = ThemeLoader.getRectangle(getContainer().childNamed("margin"), "bounds");
        if (margin == null) {
            margin = new Rect(getWidth(), getHeight());
        }

        if (current != null) {
            current.register();
        }

        super.register();
    }

    public final void onPaint() {
    }

    public final void beforePaint() {
        if (animating) {
            long time = Scheduler.getLastTick();
            // On the first frame the elapsed time is 0. Later frames use the scheduler's tick, and
            // a tick earlier than the start just waits for another frame.
            if (startTime < 0) {
                time = startTime = System.currentTimeMillis();
            }

            time -= startTime;
            if (time < 0) {
                GameCanvas.scheduleRepaint();
                return;
            }

            // With duration 250, time 125 and deltaX -240, ratio is 0.5: outgoing sits at startX -
            // 120 and incoming at targetX + 120. Adding 0.5 rounds positions that are not negative
            // to the nearest pixel.
            float ratio = duration == 0 ? 0.0f : time / (float)duration;
            int x, y;
            int ix, iy;

            x = (int)(startX + deltaX * ratio + 0.5);
            y = (int)(startY + deltaY * ratio + 0.5);

            ix = (int)(targetX - deltaX * (1.0f - ratio) + 0.5);
            iy = (int)(targetY - deltaY * (1.0f - ratio) + 0.5);

            if (time < duration) {
                outgoing.setBounds(outgoing.getBounds().moveOriginTo(x, y));
                incoming.setBounds(incoming.getBounds().moveOriginTo(ix, iy));
            } else {
                // Snaps incoming to its exact target and drops the old page.
                animating = false;
                finished = true;

                incoming.setBounds(incoming.getBounds().moveOriginTo(targetX, targetY));
                outgoing.removeAllChildren();
                if (previous != null) {
                    previous.setParent(null, 0);
                    previous = null;
                }
            }

            GameCanvas.scheduleRepaint();
        } else if (finished) {
            // Runs one frame after the slide ends: unsubscribe, restore input and re-enable
            // pressing, which setPressed passes on to the current page.
            finished = false;

            GameCanvas.removePaintListener(this);

            KeyManager.setSuspended(false, false);
            EventDispatcher.setSuspended(false);

            setClickable(true);
            setPressed(true);
        }
    }

    public final void afterPaint() {
    }
}
