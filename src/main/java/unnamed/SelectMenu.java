/*
 * Lays out menu items in a vertical column and moves a themed focus frame between them. The
 * frame's position and the selected item's colour are animated over 140 ms. register stacks the
 * children inside the theme's menu bounds, picks the starting item and snaps the frame onto it.
 * selectItem records where the frame and colour start and where they end; beforePaint interpolates
 * between them on each frame until detach ends the move. Keys, an auto-repeat timer and pointer
 * events change the selection through moveSelection or selectItem. Listeners are held only while
 * this widget is pressed.
 */
package unnamed;

import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.EventDispatcher;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.PaintListener;
import com.pelbelor.pia.PointerListener;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.TimerListener;

public final class SelectMenu extends ScreenEvent implements VisibilityListener,
        TimerListener, PaintListener, KeyListener, PointerListener
{

    /**
     * Theme rectangle whose left and right become every item's horizontal extent, and whose top is
     * the first item's top.
     */
    private Rect    menuBounds  = new Rect();
    /**
     * Vertical gap added below each item before the next one is placed.
     */
    private int     paddingY;

    /**
     * Loaded from the theme only once; a non-null value means the theme was already read, so later
     * register calls reuse the cached values.
     */
    private Filter  focusFrame;

    /**
     * The focus element's rectangle; alignFocus uses it both as the size template and as the final
     * offset.
     */
    private Rect    focusBounds = new Rect();
    /**
     * Where the frame is drawn right now; during a move it lies between startBounds and endBounds.
     */
    private Rect    animBounds  = new Rect();
    private Rect    startBounds = new Rect();
    private Rect    endBounds   = new Rect();
    /**
     * Zero means the next beforePaint starts the timing instead of interpolating.
     */
    private long    animStart;

    /**
     * Always set to animStart plus 140 ms.
     */
    private long    animEnd;

    private BacklightTimer delayTimer = new BacklightTimer(
                                              this);
    /**
     * When false, beforePaint sets animStart to the current time, which is past the zeroed
     * animEnd, so the first frame after a selection detaches at once.
     */
    private boolean animated      = true;

    public boolean  keyRepeat     = true;

    private MenuItem selectedItem;
    /**
     * True once detach has run for the current selection; a key release presses the item only
     * then.
     */
    private boolean selectionDone;
    private boolean pressOnArrival;
    private boolean activateOnArrival;

    private int     startColor;
    private int     endColor;
    /**
     * Either -1 or 1; the auto-repeat timer reuses it for each repeated move.
     */
    private int     scrollDirection;

    public SelectMenu(ViewTransition target)
    {
        super(target);

        setVisible(true);

        setClickable(true);

        setHoverable(true);
    }

    /**
     * If the superclass rejects the change, no listener is touched and false is returned.
     */
    public final boolean setPressed(boolean pressed)
    {
        if (!super.setPressed(pressed))
        {

            return false;
        }

        if (pressed)
        {
            EventDispatcher.addListener(this);
            KeyManager.addListener(this);

            SoftkeyScreen.addSoftkeyListener(this);
        }
        else
        {

            EventDispatcher.removeListener(this);
            KeyManager.removeListener(this);

            SoftkeyScreen.removeSoftkeyListener(this);

            // Releasing also stops auto-repeat and per-frame callbacks, so any running move gets
            // no further frames.
            Scheduler.cancelTask(delayTimer);

            GameCanvas.removePaintListener(this);
        }

        return true;
    }

    public final void register()
    {

        // Without a container there is no theme to read, so nothing is laid out.
        if (getContainer() == null)
        {
            return;
        }

        // The menu first takes the parent's size at origin 0,0; its height is set again below,
        // after the items are placed.
        setBounds(this.parent.getBounds().moveOriginTo(0, 0));

        if (focusFrame == null)
        {

            XmlElement menu = getContainer().findNearest("menu",
                    null, null);

            menuBounds = ThemeLoader.getRectangle(menu,
                    "bounds");

            paddingY = ThemeLoader.getInteger(menu, "pady");

            XmlElement focus = getContainer().findNearest(
                    "focus", null, null);

            focusFrame = ThemeLoader
                    .getBackground(focus);

            focusBounds.copyFrom(ThemeLoader
                    .getRectangle(focus, "bounds"));
        }

        MenuItem last = null;
        Rect lastEntryBounds = null;

        int top = menuBounds.top;

        // Each item is stretched to the menu width and placed at the running top. The next top is
        // this item's bottom plus paddingY, so with a menu top of 10, items 20 high and pady 4 the
        // tops are 10, 34 and 58.
        for (int i = 0; i < children.size(); i++)
        {

            last = (MenuItem) children
                    .elementAt(i);

            lastEntryBounds = last.getBounds();

            lastEntryBounds.left = menuBounds.left;

            lastEntryBounds.right = menuBounds.right;

            lastEntryBounds.moveTo(lastEntryBounds.left,
                    top);

            last.setBounds(lastEntryBounds);

            last.register();

            // Reads the bounds after the item's own register, so the next top follows whatever
            // bounds the item ends up with.
            top = last.getBounds().bottom
                    + paddingY;

            last.addListener(this);
        }

        // Overwrites lastEntryBounds with the frame rectangle aligned to the last item, so the
        // menu height covers the frame at the bottom item. This needs at least one child.
        alignFocus(lastEntryBounds, last);

        int bottom = lastEntryBounds.bottom + 1;

        setBounds(getBounds().resizeTo(
                getWidth(), bottom));

        // Keeps an already selected child; otherwise the first child starts selected.
        MenuItem newSelected = (MenuItem) ComponentUtils.findSelected(this.children);

        if (newSelected == null)
        {
            newSelected = (MenuItem) children
                    .elementAt(0);
        }

        // pressOnArrival is set so the initial selection targets focusColor. detach() then places
        // the frame at once instead of animating it.
        pressOnArrival = true;

        activateOnArrival = false;

        selectItem(newSelected);

        detach();

        requestRepaint();

        GameCanvas.scheduleRepaint();

        // The superclass register runs only after the layout and selection are complete.
        super.register();
    }

    private void selectItem(
            MenuItem newItem)
    {
        // Choosing the current item again does not restart the animation.
        if (newItem == selectedItem)
        {
            return;
        }

        activateOnArrival = false;

        selectionDone = false;

        // The previous item loses its hovered, pressed and activated state, and its icon is set
        // back with false.
        if (selectedItem != null)
        {
            selectedItem
                    .setHovered(false);

            selectedItem
                    .setPressed(false);

            selectedItem
                    .setActivated(false);
        }

        if (selectedItem != null)
        {
            selectedItem
                    .updateIcon(false);
        }

        selectedItem = newItem;

        // The move starts from wherever the frame is drawn now, so a move that is still running
        // continues smoothly from its current spot.
        startBounds.copyFrom(animBounds);

        alignFocus(endBounds,
                selectedItem);

        // Starting from the item's current colour keeps the colour continuous if an earlier fade
        // was interrupted.
        startColor = selectedItem.currentColor;

        // pressOnArrival takes priority over activateOnArrival; with neither flag set, the item
        // fades to normalColor.
        endColor = pressOnArrival ? selectedItem.focusColor
                : (activateOnArrival ? selectedItem.selectedColor
                        : selectedItem.normalColor);

        GameCanvas.addPaintListener(this);

        // Zeroing both makes the next beforePaint start a fresh 140 ms interval.
        animEnd = animStart = 0;

        requestRepaint();

        GameCanvas.scheduleRepaint();
    }

    /**
     * Ends any animation: the frame snaps to the selected item and per-frame callbacks stop. The
     * item then gets an icon update when neither flag is set, and otherwise is pressed and/or
     * activated.
     */
    private void detach()
    {
        alignFocus(animBounds,
                selectedItem);

        GameCanvas.removePaintListener(this);

        selectionDone = true;

        if (!pressOnArrival
                && !activateOnArrival)
        {
            selectedItem
                    .updateIcon(true);
        }
        else
        {
            if (pressOnArrival)
            {
                selectedItem
                        .setPressed(true);
            }

            if (activateOnArrival)
            {
                selectedItem
                        .setActivated(true);
            }
        }

        requestRepaint();

        GameCanvas.scheduleRepaint();
    }

    /**
     * Copies the focus template into toAlign and sizes it against the item's bounds through
     * SizeConstraint. It then shifts the result by the template's own left and top.
     */
    private void alignFocus(
            Rect toAlign, Widget alignTo)
    {
        Rect alignToBounds = alignTo
                .getBounds();

        toAlign
                .copyFrom(focusBounds);

        SizeConstraint
                .applyModes(
                        alignToBounds,
                        toAlign,
                        new int[] {
                                24,
                                25 });

        toAlign.offset(
                focusBounds.left,
                focusBounds.top);
    }

    public final void onActivationChanged(
            Widget source,
            boolean pressed)
    {
        // The activation callback also fires with false; only the true call is acted on.
        if (!pressed)
        {
            return;
        }

        // Only a click of the positive softkey toggles the selected item's activated state. The false
        // pulse is ignored.
        if (source == SoftkeyScreen
                .getPosSoftkey())
        {
            selectedItem
                    .setActivated(
                            !selectedItem.activated);
        }
    }

    public final void afterPaint()
    {
    }

    public final void onPaint()
    {
    }

    /**
     * The first call after selectItem only starts the clock. Later calls interpolate until animEnd
     * is reached and then hand over to detach, which schedules the final repaint itself.
     */
    public final void beforePaint()
    {
        long cur = System
                .currentTimeMillis();

        if (!animated)
        {
            animStart = cur;
        }

        if (animStart <= 0)
        {

            animStart = cur;

            animEnd = animStart + 140L;
        }
        else
        {
            requestRepaint();

            if (cur >= animEnd)
            {
                detach();

                return;
            }
            else
            {

                // Fraction of the 140 ms that has passed, from 0 up to just below 1. For example,
                // 70 ms in gives 0.5.
                float progress = (float) (cur - animStart)
                        / (animEnd - animStart);

                // Linear move of the top edge: with a start top of 40, an end top of 80 and
                // progress 0.5, the new top is 60.
                int newTop = (int) ((endBounds.top - startBounds.top)
                        * progress + startBounds.top);

                animBounds
                        .setTop(newTop);

                // Progress scaled to 0..255 as the blend weight.
                int alpha = (int) (progress * 256.0F);

                int from = startColor;
                int to = endColor;
                // The weight of the target colour is scaled by the start colour's alpha. With
                // alpha 255 and progress 0.5: (255*128>>>8)+1 = 128, so fromWeight is also 128 and
                // the two colours mix evenly.
                int toWeight = ((from >>> 24)
                        * alpha >>> 8) + 1;

                int fromWeight = 256 - toWeight;

                // blend the red/blue and green channels separately, result is opaque
                int newColor = ((from & 0xFF00FF)
                        * fromWeight + (to & 0xFF00FF)
                        * toWeight & 0xFF00FF00 | (from & 0xFF00)
                        * fromWeight + (to & 0xFF00)
                        * toWeight & 0xFF0000) >>> 8 | 0xFF000000;

                // The blended colour is written straight into the item, which then repaints
                // itself.
                selectedItem.currentColor = newColor;

                selectedItem
                        .requestRepaint();
            }
        }

        GameCanvas.scheduleRepaint();
    }

    /**
     * Moves by direction steps from the selected item, wrapping at both ends and skipping
     * unclickable items. It returns true on every path.
     */
    private boolean moveSelection(
            int direction, boolean autoRepeat)
    {

        int index;

        int newIndex = (index = children
                .indexOf(selectedItem))
                + direction;

        // Wrap below zero: with 5 items, index 0 and direction -1, the new index is (5 + -1 % 5) %
        // 5 = 4.
        if (newIndex < 0)
        {

            int wrapIndex = (children.size()
                    + newIndex
                    % children.size()) % children.size();

            // An unclickable item is stepped over as in range, until a clickable one or the
            // current one, which ends the round.
            if (!((Widget) children.elementAt(wrapIndex)).isClickable() && wrapIndex != index)
            {
                // Enlarging the negative step moves one item further back from the current index.
                return moveSelection(direction - 1, autoRepeat);
            }

            selectItem((MenuItem) children
                    .elementAt(wrapIndex));

            // Wrapping calls detach right away, so the frame jumps to the far end without
            // animating.
            detach();
        }
        else if (newIndex >= children.size())
        {

            // Wrap past the end: with 5 items, index 4 and direction +1, the new index is 5 % 5 =
            // 0.
            int wrapIndex = newIndex
                    % children.size();

            if (!((Widget) children.elementAt(wrapIndex)).isClickable() && wrapIndex != index)
            {
                return moveSelection(direction + 1, autoRepeat);
            }

            selectItem((MenuItem) children
                    .elementAt(wrapIndex));

            detach();
        }
        else
        {

            // When auto-repeat reaches the first or last item, the next repeat waits 440 ms
            // instead of 120, which pauses before the next step wraps.
            if ((newIndex == 0 || newIndex == children
                    .size() - 1)
                    && Scheduler
                            .containsTask(delayTimer))
            {

                Scheduler
                        .rescheduleTask(
                                delayTimer,
                                440L);
            }

            Widget item = (Widget) children
                    .elementAt(newIndex);

            if (item.isClickable())
            {

                MenuItem newItem = (MenuItem) children
                        .elementAt(newIndex);

                if (newItem != selectedItem)
                {
                    selectItem(newItem);
                }
            }
            else
            {

                // Steps one further in the same direction. Leaving the range goes on in the wrap
                // branches, which stop at the latest on the current item.
                moveSelection(
                        direction
                                + (direction > 0 ? 1
                                        : -1),
                        autoRepeat);
            }
        }

        return true;
    }

    public final void onKeyStateChanged(
            KeyChangeEvent e)
    {
        // On any key release the next selection will be pressed on arrival and auto-repeat stops.
        // The current item is pressed now only if its frame has already arrived.
        if (e.hasReleasedKeys())
        {

            pressOnArrival = true;

            Scheduler
                    .cancelTask(delayTimer);

            if (selectionDone)
            {

                selectedItem
                        .setPressed(true);
            }
        }

        if (e.isKeyPressed(3))
        {

            pressOnArrival = true;

            // Bit 0 of keyBits chooses moving back (-1); otherwise the move goes forward (+1).
            scrollDirection = (e.keyBits & 1) != 0 ? -1
                    : 1;

            moveSelection(
                    scrollDirection,
                    false);

            // Holding the key starts auto-repeat only with keyRepeat. moveSelection wraps either
            // way.
            if (keyRepeat)
            {

                Scheduler
                        .rescheduleTask(
                                delayTimer,
                                320L);
            }
        }
    }

    /**
     * Auto-repeat: the first fire comes 320 ms after the press, later fires every 120 ms. Clearing
     * pressOnArrival makes repeated moves target normalColor.
     */
    public final void onTimerFired(
            BacklightTimer timer)
    {
        if (timer == delayTimer)
        {

            pressOnArrival = false;

            Scheduler
                    .rescheduleTask(
                            delayTimer,
                            120L);

            moveSelection(
                    scrollDirection, true);
        }
    }

    public final void onDrag(
            int x, int y)
    {

        // Pointer coordinates are made local by subtracting this widget's screen position before
        // the hit test.
        int px = x - screenX;

        int py = y - screenY;

        MenuItem item = (MenuItem) getChildAt(
                px, py);

        if (item != null)
        {
            // The selection follows the drag only when setHovered reports true for a different
            // item.
            if (item.setHovered(true)
                    && item != selectedItem)
            {
                selectItem(item);
            }
        }
        else
        {
            // Dragging off every item removes the hover from the selected item but keeps it
            // selected.
            selectedItem
                    .setHovered(false);
        }
    }

    public final void onPress(int x, int y)
    {

        int px = x - screenX;

        int py = y - screenY;

        // The flags are set before the hit test, so a press that selects an item fades it to
        // focusColor and presses it when the frame arrives.
        pressOnArrival = true;

        activateOnArrival = false;

        MenuItem item = (MenuItem) getChildAt(
                px, py);

        if (item == null)
        {
            return;
        }

        if (item.setHovered(true)
                && item != selectedItem)
        {
            selectItem(item);
        }
    }

    public final void onRelease(int x, int y)
    {

        int px = x - screenX;

        int py = y - screenY;

        Widget item = (Widget) getChildAt(
                px, py);

        if (item == null)
        {
            return;
        }

        item.setHovered(false);

        // Releasing over the selected item activates it now if it is already pressed. Otherwise it
        // is activated by detach when the frame arrives.
        if (selectedItem == item)
        {
            if (selectedItem.pressed)
            {

                selectedItem
                        .setActivated(true);
            }
            else
            {

                activateOnArrival = true;
            }
        }
    }

    protected final void onAttached()
    {
        // Nothing is marked while the frame rectangle is not valid.
        if (animBounds.isValid())
        {

            // Clipping the frame to the animated rectangle positions it. Its region is then
            // shifted by the rectangle's origin before being marked dirty, and the copy is
            // released afterwards.
            focusFrame
                    .clip(animBounds);

            if (focusFrame.region != null)
            {

                Rect copy = Rect
                        .obtainCopyOf(focusFrame.region);

                copy
                        .offset(
                                animBounds.left,
                                animBounds.top);

                addDirtyRegion(copy);

                copy.release();
            }

            addPaintRegion(animBounds);
        }
    }

    protected final void paint(
            IntBitmap buffer,
            boolean largeClip)
    {
        // Only the focus frame is drawn here; the items paint themselves.
        focusFrame.apply(buffer,
                largeClip);
    }
}
