/*
 * Shows a vertical column of page-view thumbnails, scrolled so the selected view sits in the focus
 * slot, with date, time and status text for that view. Key codes 1 and 2 move the selection up and
 * down with timer-driven auto-repeat, key 64 asks to delete the selected folder, and the three
 * softkeys lead to the main menu, folder options or a page info dialog. A child view's state
 * report comes back through onStateChanged, which swaps the selected field, pauses the old view,
 * resumes the new one and relays the column. Key and softkey listeners stay attached only while
 * the strip itself is pressed.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.TimerListener;

import java.util.Vector;

public final class ThumbnailStrip extends ScreenEvent implements PairListener, StateListener, VisibilityListener, KeyListener, TimerListener
{
    /*
     *  Private constants:
     */

    private static final int AUTOREPEAT_INTERVAL = 120;
    /**
     * Pause before the first repeated step of a held key; later steps follow every
     * AUTOREPEAT_INTERVAL through onTimerFired.
     */
    private static final int AUTOREPEAT_DELAY = 330;

    /*
     *  Private variables:
     */

    private SelectionPanel navigator;
    /**
     * View in the focus slot; remains null until register finds at least one child.
     */
    protected PageView selected;
    /**
     * Direction of the last explicit move, -1 up or 1 down, replayed by auto-repeat.
     */
    private int lastDirection;
    private Rect margin;
    /**
     * Focus slot in strip coordinates; register shifts thumbBounds and infoBounds by its origin.
     */
    private Rect focusBounds;
    private Rect infoBounds;
    private Rect thumbBounds;
    private Filter focusStyle;
    private int rowPadding;
    private BacklightTimer repeatTimer;
    private TextLabel infoLabel;
    private int browseColor;
    private String dateText;
    private String timeText;
    private String statusText;

    /*
     *  Public constructor:
     */

    public ThumbnailStrip(SelectionPanel nav, ViewTransition theme)
    {
        super(theme);
        navigator = nav;
        margin = new Rect();
        focusBounds = new Rect();
        infoBounds = new Rect();
        thumbBounds = new Rect();

        repeatTimer = new BacklightTimer(this);

        dateText = "";
        timeText = "";
        statusText = "";

        infoLabel = new TextLabel();

        /* Set widget properties: */

        setVisible(true);
        setClickable(true);
    }

    /*
     *  Public instance methods:
     */

    public final void register()
    {
        int i;

        // Without a container there is no theme to read, so registration waits.
        if (getContainer() == null)
            return;

        margin.copyFrom(target.getMargin());
        setBounds(target.getBounds().moveOriginTo(0, 0));

        // Theme values are read only once; focusStyle doubles as the flag, so later register calls
        // only relayout.
        if (focusStyle == null)
        {
            XmlElement browseSpec;

            /* Get browse panel parameters: */

            browseSpec = getContainer().findInAncestors("browse", null, null);
            browseColor = ThemeLoader.getColor(browseSpec, "col");
            infoLabel.setFont(ThemeLoader.getFont(browseSpec, browseSpec.getAttribute("font")));
            rowPadding = ThemeLoader.getInteger(browseSpec, "pady");

            /* Get focus and thumbnail parameters: */

            XmlElement focusSpec = browseSpec.findInAncestors("focus", null, null);
            focusStyle = ThemeLoader.getBackground(focusSpec);
            focusBounds.copyFrom(ThemeLoader.getRectangle(focusSpec, "bounds"));
            thumbBounds.copyFrom(ThemeLoader.getRectangle(focusSpec, "thumbbounds"));
            // The thumb and info rectangles are given relative to the focus bounds. With
            // focusBounds at (10,20), a thumbbounds origin of (0,0) becomes (10,20).
            thumbBounds.offset(focusBounds.left, focusBounds.top);
            infoBounds.copyFrom(ThemeLoader.getRectangle(focusSpec, "infobounds"));
            infoBounds.offset(focusBounds.left, focusBounds.top);

            infoLabel.clip(infoBounds);
        }

        /* Register all page views: */

        for (i=0; i < children.size(); ++i)
        {
            Widget v = (Widget)children.elementAt(i);
            v.setBounds(thumbBounds);
            v.register();
            v.addListener(this);
        }

        // Keeps a view already marked selected, otherwise falls back to the first child; with no
        // children selected is left unchanged.
        PageView current = (PageView)ComponentUtils.findSelected(children);

        if (current == null)
        {
            if (children.size() > 0)
                selected = (PageView)children.elementAt(0);
        }
        else  selected = current;

        layoutPages();

        requestRepaint();

        GameCanvas.scheduleRepaint();

        super.register();
    }

    private void layoutPages()
    {
        Rect r = new Rect(thumbBounds);

        // The column moves up by the selected index times the row step below (bottom - top +
        // rowPadding). Index 2, height 40 and padding 4 move it up by 86.
        r.offset(0, -(children.indexOf(selected)) * (r.bottom - r.top + rowPadding));

        /* Lay out the page views in a column, the selected one first: */

        for (int i=0; i < children.size(); ++i)
        {
            Widget v = (Widget)children.elementAt(i);
            v.setBounds(r);
            v.register();
            r.setTop(r.bottom + rowPadding);
            v.addListener(this);
        }

        // The windowing below runs only while the strip is pressed and attached to a parent.
        if (parent == null || !isPressed())
            return;

        Rect area = getBounds();
        // Parent area moved into strip coordinates so it can be compared with the children's
        // bounds.
        Rect vis = parent.getBounds().moveOriginTo(0, 0);

        vis.offset(-area.left, -area.top);

        /* If a visible page view is still disabled, enable exactly those near the viewport: */

        for (int i=0; i < children.size(); ++i)
        {
            Widget v = (Widget)children.elementAt(i);

            // Triggered only by a visible view that is still disabled; the break means the enable
            // pass runs at most once per layout.
            if (vis.overlaps(v.getBounds()) && !v.isEnabled())
            {
                // The height is read again after top moves, so a 200-high area grows 100 upward
                // and about 150 downward.
                vis.top -= (vis.getHeight() / 2);
                vis.bottom += (vis.getHeight() / 2);

                /* Enable those overlapping the enlarged area, disable the rest: */

                for (int j=0; j < children.size(); ++j)
                {
                    Widget w = (Widget)children.elementAt(j);
                    // Each view is enabled exactly when it overlaps the enlarged area, so views
                    // far from the viewport are switched off.
                    w.setEnabled(vis.overlaps(w.getBounds()));
                }
                break;
            }
        }
    }

    private void updateInfo()
    {
        String path = selected.path;

        /* Derive the info texts from the page view file path: */

        dateText = CamPlus.getDateFromName(path);
        timeText = CamPlus.getTimeFromName(path);
        statusText = Str.get(32);

        // The page count is appended only when non-zero, so a view with 3 pages gets " 3" after
        // the resource text.
        if (selected.getPageCount() != 0)
            statusText += " " + selected.getPageCount();

        requestRepaint();
        GameCanvas.scheduleRepaint();
    }

    public final boolean setPressed(boolean enabled)
    {
        // Nothing changes when the base class rejects the new state.
        if (!super.setPressed(enabled))
            return false;

        if (enabled)
        {
            // With no captured files the strip dispatches a dialog that leads back to the main
            // menu and returns before any listener is added.
            if (CamPlus.listCapturedFiles().size() == 0)
            {
                SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);

                navigator.dispatchEvent(CamPlus.dialog,
                                    new Object[] { new Integer(13),
                                                   new Integer(22),
                                                   new Integer(62),
                                                   new Integer(-1), new Integer(-1),
                                                   CamPlus.mainMenu,
                                                   null, null });
                return true;
            }

            /* Setup left/right softkey press listener and apply appropriate labels: */

            SoftkeyScreen.setSoftkeyLabels(69, 56, 60);

            KeyManager.addListener(this);
            SoftkeyScreen.addSoftkeyListener(this);

            // Makes sure the selected view is active and pressed, resumes its page flipping, and
            // relayouts so the column and info texts match it.
            if (selected != null)
            {
                selected.setEnabled(true);

                if (!selected.isPressed())
                    selected.setPressed(true);

                selected.setPaused(false, 0L);

                layoutPages();
                updateInfo();
            }
        }
        else
        {
            // Releasing the strip stops the selected view's page flipping.
            if (selected != null)
                selected.setPaused(true, 0L);

            KeyManager.removeListener(this);
            SoftkeyScreen.removeSoftkeyListener(this);
        }

        return true;
    }

    public final boolean setParent(Component component, int z)
    {
        if (!super.setParent(component, z))
            return false;

        // Detaching from a parent tears down the navigator's panel list: listeners removed, panels
        // disabled, each detached with its index as z, then the list reference cleared.
        if (component == null)
        {
            navigator.strip = null;

            Vector panels = navigator.list;

            /* Stop listening to the panels' notifications: */

            for (int i=0; i < panels.size(); ++i)
            {
                Widget p = (Widget)panels.elementAt(i);
                p.removeListener(this);
            }

            /* Disable all panels: */

            if (panels != null)
            {
                for (int i=0; i < panels.size(); ++i)
                    ((Widget)panels.elementAt(i)).setEnabled(false);
            }

            /* Detach the panels from their parent: */

            for (int i=0; i < panels.size(); ++i)
                ((Widget)panels.elementAt(i)).setParent(null, i);

            navigator.list = null;

            return true;
        }

        return true;
    }

    protected final void onAttached()
    {
        // The focus highlight is clipped and marked dirty only when its bounds are valid and there
        // is at least one panel.
        if (focusBounds.isValid() && navigator.list.size() > 0)
        {
            focusStyle.clip(focusBounds);
            addDirtyRegion(focusBounds);
        }
    }

    protected final void paint(IntBitmap canvas, boolean reset)
    {
        // The same label draws all three texts. Colour and alignment carry over between draws, so
        // the time text keeps the vertical alignment set for the date.
        focusStyle.apply(canvas, reset);

        /* Draw the date label: */

        infoLabel.setColor(browseColor);
        infoLabel.setText(dateText);
        infoLabel.setVerticalAlign(20);
        infoLabel.setHorizontalAlign(22);
        infoLabel.apply(canvas, false);

        /* Draw the time and the status info: */

        infoLabel.setText(timeText);
        infoLabel.setHorizontalAlign(23);
        infoLabel.apply(canvas, false);
        infoLabel.setText(statusText);
        infoLabel.setHorizontalAlign(22);
        infoLabel.setVerticalAlign(21);
        infoLabel.apply(canvas, false);
    }

    private void moveSelection(int direction)
    {
        // Direction 0 comes from the repeat timer and replays the last direction.
        if (direction != 0)
            lastDirection = direction;
        else  direction = lastDirection;

        /* Move the selection to next page view, if possible: */

        int next = children.indexOf(selected);

        // Stops at either end of the column instead of wrapping; this method only presses the next
        // view and leaves the selected field to onStateChanged and register.
        if (((next += direction) < 0) || next >= children.size())
            return;

        ((Widget)children.elementAt(next)).setPressed(true);
    }

    public final void onKeyStateChanged(KeyChangeEvent e)
    {
        // Every key change cancels any pending repeat first, so releasing the key stops
        // auto-repeat.
        Scheduler.cancelTask(repeatTimer);

        if (e.isKeyPressed(1))
        {
            moveSelection(-1);
            Scheduler.scheduleTask(repeatTimer, AUTOREPEAT_DELAY);
        }
        else if (e.isKeyPressed(2))
        {
            moveSelection(1);
            Scheduler.scheduleTask(repeatTimer, AUTOREPEAT_DELAY);
        }
        else
        {
            if (e.isKeyPressed(64))
            {
                // Key 64 builds a delete question for the selected view and opens it through a
                // file browser screen with the view as subject.
                String desc = CamPlus.buildFolderDeleteQuestion(selected);

                new FileBrowserScreen().handleEvent(null, new Object[]
                                            {
                                                selected, new Integer(1),
                                                new Object[] { "%s", new Object[] { desc } },
                                                null, null
                                            });
            }
        }
    }

    public final void onStateChanged(Widget panel, boolean selected)
    {
        // Deselection reports are ignored, as are views that are not children of this strip.
        if (!selected)
            return;

        if (children.contains(panel))
        {
            // The old view is paused, rewound to its first page and released before the new one is
            // enabled and resumed.
            this.selected.setPaused(true, 0L);
            this.selected.showPage(0, 0L);
            this.selected.setPressed(false);
            this.selected = (PageView)panel;
            this.selected.setEnabled(true);
            this.selected.setPaused(false, 0L);

            layoutPages();
            updateInfo();
            requestRepaint();

            GameCanvas.scheduleRepaint();
        }
    }

    public final void onActivationChanged(Widget widget, boolean pressed)
    {
        // Reacts only to presses, not releases.
        if (!pressed)
            return;

        // The negative softkey goes to the main menu sliding from the left; the positive one opens
        // page info for the selected file sliding from the right.
        if (widget == SoftkeyScreen.getNegSoftkey())
        {
            SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);

            navigator.dispatchEvent(CamPlus.mainMenu, null);
        }
        else if (widget == SoftkeyScreen.getMoreSoftkey())
            CamPlus.folderOptions.handleEvent(null, null);
        else if (widget == SoftkeyScreen.getPosSoftkey())
        {
            SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromRight);
            navigator.dispatchEvent(new PageInfoDialog(), new Object[] { selected.path, new Integer(0) });
        }
    }

    public final void changed(Widget widget, Widget container)
    {
        // Handles a panel of the navigator's list reporting a change with this strip as container:
        // the view is stopped, its file deleted and the panel removed from the list.
        if (navigator.list.indexOf(widget) >= 0 && container == this)
        {
            PageView view = (PageView)widget;

            /* Deactivate the page view and delete its file: */

            view.setPaused(true, 0L);
            view.setPressed(false);
            view.setEnabled(false);

            CamPlus.deleteFile(view.path);

            /* Remove the panel from the navigator's list: */

            int i = navigator.list.indexOf(view);
            navigator.list.removeElementAt(i);

            // i now points at the entry that followed the removed one, or at the new last entry
            // when the last was removed: removing index 2 of 3 leaves i = 1.
            if (i == navigator.list.size())
                --i;

            // With no panels left the strip returns to the main menu; otherwise it reregisters to
            // relayout the remaining views.
            if (navigator.list.size() == 0)
            {
                SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
                navigator.dispatchEvent(CamPlus.mainMenu, null);
            }
            else
            {
                /* Move selection to the next available thumbnail: */

                if (selected == widget)
                    ((Widget)children.elementAt(i)).setPressed(true);

                register();
            }
        }
    }

    public final void onTimerFired(BacklightTimer timer)
    {
        if (timer == repeatTimer)
        {
            // Replays the last direction and reschedules itself until the next key change cancels
            // it.
            moveSelection(0);
            Scheduler.scheduleTask(repeatTimer, AUTOREPEAT_INTERVAL);
        }
    }
}
