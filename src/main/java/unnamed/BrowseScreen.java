/*
 * Builds a vertically stacked browser with one SlideShow item per photo directory and hands it to
 * the softkey screen as its content. receive sorts the directory names, works out which one to
 * preselect from the optional name it is given, creates the inner view, adds the items and then
 * calls the view's destroy, which reads the theme and lays the items out. BrowseView keeps the
 * current selection. Focus changes, key presses and a repeat timer move that selection, and each
 * move re-stacks the items so the selected one sits on the thumbnail rect. Removing the view from
 * its parent tears down the items and clears the screen's references to them.
 */
package unnamed;

import java.util.Vector;

public final class BrowseScreen extends FlowNode
{
    public Vector items;

    public BrowseView view;

    /**
     * param is the directory name to preselect, or null.
     */
    public final void receive(FlowNode from, Object param)
    {
        super.receive(from, param);

        Vector names = ElectricBridge.listPhotoDirs();
        int selectedIndex = 0;
        // The view is built before the items, because each SlideShow gets the view as its
        // parent.
        this.view = (new BrowseScreen.BrowseView(SoftkeyScreen.getInstance().transition));
        String selectedName = (String)param;

        ElectricBridge.sortEntries(names, false);

        int index;
        // selectedIndex is assigned inside the condition, so a name that is found keeps its own
        // index; a null name or an empty list keeps 0.
        if(selectedName != null && names.size() > 0
                && (selectedIndex = StringUtils.indexOfString(names, selectedName, true)) < 0)
        {
            // select the entry sorted just before the missing name
            names.addElement((Object)selectedName);
            ElectricBridge.sortEntries(names, false);
            // Example: names a, c, e and missing name d; after inserting and sorting, d sits at 2,
            // so index 1 picks c. A name that sorts first gives -1, which is clamped to 0 below.
            selectedIndex = StringUtils.indexOfString(names, selectedName, true) - 1;
            names.removeElement((Object)selectedName);
            if(selectedIndex < 0) selectedIndex = 0;
        }

        index = 0;
        this.items = (new Vector());

        while(index < names.size())
        {
            String itemName = (String)names.elementAt(index);
            this.items.addElement((Object)(new SlideShow(this.view, index, itemName)));
            ++index;
        }

        // With no directories the loop adds nothing and no item is focused.
        if(this.items.size() > 0)
            ((SlideShow)this.items.elementAt(selectedIndex)).setFocused(true);

        SoftkeyScreen.getInstance().setTitle(38);
        SoftkeyScreen.getInstance().setContent(this.view);
        // destroy returns at once while the view has no resource, so it is called last, after the
        // view is placed as content.
        this.view.destroy();
    }

    public final void dispatch(FlowNode target, Object param)
    {
        super.dispatch(target, param);
    }

    /**
     * Reads view.selected, so the view must still exist; setParent(null) on the view sets
     * owner.view to null.
     */
    public final SlideShow getSelectedItem()
    {
        return this.view.selected;
    }

    /**
     * Holds the SlideShow items as its children and draws the focus frame and three labels. It is
     * its own repeat-timer listener, key handler and softkey target.
     */
    public final class BrowseView extends ScreenWrapper
            implements SlideShow.StateListener, Widget.VisibilityListener, Widget.FocusListener,
                       Widget.ParentChangeListener, TimerScreen.KeyHandler
    {
        /**
         * Focus background from the theme; it stays null until destroy first reads the theme and
         * serves as the marker for that read.
         */
        public Layer focusBrowse;
        public String titleText;
        public String subtitleText;
        public String infoText;
        public TextLabel textView;
        /**
         * Label colour read from the theme attribute col.
         */
        public int column;
        /**
         * Vertical gap between stacked items, from the theme attribute pady.
         */
        public int padY;
        /**
         * Last non-zero direction passed to moveSelection, reused each time the repeat timer
         * fires.
         */
        private int scrollOffset;
        public Rect contentBounds;
        /**
         * Focus-frame rect from the theme; thumbBounds and infoBounds are stored offset by its
         * top-left corner, so all three share the view's coordinates.
         */
        public Rect itemBounds;
        public Rect infoBounds;
        public Rect thumbBounds;
        /**
         * Key auto-repeat timer; this view is its listener.
         */
        public RepeatTask timer;
        /**
         * Current item; it stays null while there are no children.
         */
        public SlideShow selected;
        /**
         * True until the first centerOnSelection, which tests only the plain visible area.
         */
        public boolean firstLayout;

        public final BrowseScreen owner;

        /**
         * Starts attached and focusable with empty labels; the theme is read later, in destroy.
         */
        public BrowseView(Transition transition)
        {
            super(transition);

            this.owner = BrowseScreen.this;
            this.contentBounds = new Rect();
            this.itemBounds = new Rect();
            this.infoBounds = new Rect();
            this.thumbBounds = new Rect();
            this.timer = new RepeatTask(this);
            this.titleText = "";
            this.subtitleText = "";
            this.infoText = "";
            this.textView = new TextLabel();
            this.firstLayout = true;
            this.setAttached(true);
            this.setFocusableFlag(true);
        }

        /**
         * Re-lays out the view. It returns if there is no resource. Otherwise it sizes itself to
         * the content area at origin 0,0, reads the theme once, places each child at thumbBounds,
         * keeps the active child (or else the first) as the selection, and calls start to stack
         * the items around it.
         */
        public final void destroy()
        {
            if(this.getResource() == null) return;

            this.contentBounds.set(this.content.frame);
            this.setBoundsIfChanged(this.content.getBounds().withOrigin(0, 0));

            if(this.focusBrowse == null)
            {
                ResourceNode loc;
                ResourceNode focusLoc;

                // The browse node supplies the colour, font and padding; its focus child supplies
                // the background and the item, thumbnail and info rects.
                loc = this.getResource().findChild("browse", null, null);
                this.column = Theme.readColor(loc, "col");
                this.textView.setFont(Theme.loadFont(loc, loc.getAttribute("font")));
                this.padY = Theme.readInteger(loc, "pady");

                focusLoc = loc.findChild("focus", null, null);
                this.focusBrowse = Theme.readBackground(focusLoc);
                this.itemBounds.set(Theme.readRect(focusLoc, "bounds"));
                this.thumbBounds.set(Theme.readRect(focusLoc, "thumbbounds"));
                // Example: itemBounds at 10,20 and a thumbnail rect at 4,6 give 14,26.
                this.thumbBounds.offset(this.itemBounds.left, this.itemBounds.top);
                this.infoBounds.set(Theme.readRect(focusLoc, "infobounds"));
                this.infoBounds.offset(this.itemBounds.left, this.itemBounds.top);
                this.textView.setBounds(this.infoBounds);
            }

            int index = 0;

            while(index < this.children.size())
            {
                Widget child;
                (child = (Widget)this.children.elementAt(index)).setBoundsIfChanged(this.thumbBounds);
                child.destroy();
                child.attachTo(this);
                ++index;
            }

            Widget active;
            // Keeps the active child as the selection, falling back to the first child; with no
            // children, selected is left as it was.
            if((active = ComponentUtil.findActive(this.children)) == null)
            {
                if(this.children.size() > 0)
                    this.selected = (SlideShow)this.children.elementAt(0);
            }
            else this.selected = (SlideShow)active;

            this.start();
            this.notifyHost();
            ScreenRoot.scheduleRepaint();
            super.destroy();
        }

        /**
         * Stacks the children one step apart so the selected item lands exactly on thumbBounds.
         * Example: thumbBounds top 100, bottom 160 and padY 10 give a step of 70; with the
         * selection at index 2 the first rect starts 140 higher, so the items sit at tops -40, 30
         * and 100.
         */
        private void start()
        {
            Rect rect = new Rect(this.thumbBounds);
            // The step between items is the thumbnail height plus padY, as in the loop below. The
            // selected item is placed at the thumbBounds position.
            int offsetY = rect.bottom - rect.top + this.padY;
            int displayIndex = 0;

            // If selected is not a child, indexOf gives -1 and the stack begins one step below
            // thumbBounds.
            rect.offset(0, -this.children.indexOf(this.selected) * offsetY);

            while(displayIndex < this.children.size())
            {
                Widget entry;
                (entry = (Widget)this.children.elementAt(displayIndex)).setBoundsIfChanged(rect);
                entry.destroy();
                rect.moveTopTo(rect.bottom + this.padY);
                entry.attachTo(this);
                ++displayIndex;
            }

            // After the move, centerOnSelection decides which items stay attached and highlighted.
            this.centerOnSelection();
        }

        /**
         * Rebuilds the label strings from the selected item, which must not be null. Title and
         * subtitle are parsed from its folder name. Info is string 32 followed by a space and the
         * file count, and the count is left off when it is 0.
         */
        private void updateLabels()
        {
            String year = this.selected.folder;
            this.titleText = ElectricBridge.parseDate(year);
            this.subtitleText = ElectricBridge.parseTime(year);
            this.infoText = Strings.getString(32);
            if(this.selected.getFileCount() != 0){
                String buffer = this.infoText;
                int count = this.selected.getFileCount();
                this.infoText = buffer + " " + count;
            }
            this.notifyHost();
            ScreenRoot.scheduleRepaint();
        }

        /**
         * Acts only when super reports a change. Gaining focus with no photo directories hands
         * control to uiHandler. Otherwise it installs the softkeys and key handler, resumes the
         * selected item, and refreshes the layout and labels. Losing focus pauses the selected
         * item and unregisters the view.
         */
        public final boolean setFocused(boolean state)
        {
            if(super.setFocused(state))
            {
                if(state)
                {
                    Vector dirs;
                    // The directory list is read again on every focus gain, so it reflects
                    // directories removed while the view was unfocused.
                    if((dirs = ElectricBridge.listPhotoDirs()).size() == 0)
                    {
                        SoftkeyScreen.getInstance().setSoftkeyText(ElectricBridge.motionCodes);
                        BrowseScreen screen = this.owner;
                        screen.dispatch(ElectricBridge.uiHandler, new Object[]{new Integer(13), new Integer(22), new Integer(62), new Integer(-1), new Integer(-1), ElectricBridge.cameraSettings, null, null});
                    }
                    else
                    {
                        SoftkeyScreen.setSoftkeyValues(69, 56, 60);
                        KeyInput.addHandler(this);
                        SoftkeyScreen.setSoftkeyTarget((Object)this);
                        if(this.selected != null)
                        {
                            this.selected.setHighlighted(true);
                            if(!this.selected.focused)
                                this.selected.setFocused(true);

                            this.selected.setPaused(false, 0L);
                            this.start();
                            this.updateLabels();
                        }
                    }
                }
                else
                {
                    if(this.selected != null)
                        this.selected.setPaused(true, 0L);

                    // No key release reaches this view any more, so auto-repeat stops here.
                    TaskScheduler.cancel(this.timer);
                    KeyInput.removeHandler(this);
                    SoftkeyScreen.clearSoftkeyText((Object)this);
                }


                return true;

            }
            else return false;
        }

        /**
         * Once the base class has accepted removal from the parent, the ComponentUtil calls run
         * over every item, then owner.view and owner.items are set to null.
         */
        public final boolean setParent(ViewNode parent, int index)
        {
            if(super.setParent(parent, index))
            {
                if(parent == null)
                {
                    this.owner.view = null;
                    ComponentUtil.forwardToList(this.owner.items, (Object)this);
                    ComponentUtil.setFlagForList(this.owner.items, false);
                    ComponentUtil.attachAllAt(this.owner.items, null, 0);
                    this.owner.items = null;
                }

                return true;
            }
            else return false;
        }

        /**
         * Sets each child's highlighted and attached state by whether its bounds meet the parent's
         * visible area. It does nothing unless the view has both a parent and focus.
         */
        private void centerOnSelection()
        {
            if(this.parent == null || !this.focused) return;

            Rect bounds = this.getBounds();
            Rect rect = this.parent.getBounds().withOrigin(0, 0);

            // Moves the parent's area into this view's coordinates, where the children's bounds
            // are kept.
            rect.offset(-bounds.left, -bounds.top);

            // After the first pass the area is widened above and below, so items just outside the
            // visible area also count as intersecting.
            if(!this.firstLayout)
            {
                rect.top -= rect.height() / 2;
                rect.bottom += rect.height() / 2;
            }

            int index = 0;

            while(index < this.children.size())
            {
                Widget entry;
                boolean val = rect.intersects((entry = (Widget)this.children.elementAt(index)).getBounds());
                entry.setHighlighted(val);
                entry.setAttached(val);
                index++;
            }

            this.firstLayout = false;
        }

        /**
         * Runs only once the theme rects are read; it places the focus background on itemBounds
         * and records that rect as dirty.
         */
        public final void layout()
        {
            if(this.itemBounds.isValid())
            {
                this.focusBrowse.setBounds(this.itemBounds);
                this.markDirtyAfter(this.itemBounds);
            }
        }

        /**
         * One TextLabel draws all three strings, so its fields are set before each paint. The
         * subtitle keeps the title's vAlign of 20 and changes only hAlign, while the info line
         * sets both.
         */
        public final void paint(ArgbBitmap bmp, boolean clear)
        {
            this.focusBrowse.paint(bmp, clear);
            this.textView.color = this.column;

            this.textView.setText(this.titleText);
            this.textView.vAlign = 20;
            this.textView.hAlign = 22;
            this.textView.paint(bmp, false);

            this.textView.setText(this.subtitleText);
            this.textView.hAlign = 23;
            this.textView.paint(bmp, false);

            this.textView.setText(this.infoText);
            this.textView.hAlign = 22;
            this.textView.vAlign = 21;
            this.textView.paint(bmp, false);
        }

        /**
         * Handles softkey presses only when flag is true. Negative goes to cameraSettings, more
         * passes to eqSettings, and positive opens a TimerScreen for the selected folder, so
         * selected must be non-null.
         */
        public final void onAction(Widget source, boolean flag)
        {
            if(!flag) return;
            if(source == SoftkeyScreen.getNegativeSoftkey())
            {
                SoftkeyScreen.getInstance().setSoftkeyText(ElectricBridge.motionCodes);
                this.owner.dispatch(ElectricBridge.cameraSettings, null);
            }
            else if(source == SoftkeyScreen.getMoreSoftkey())
            {
                ElectricBridge.eqSettings.receive(null, null);
            }
            else if(source == SoftkeyScreen.getPositiveSoftkey())
            {
                SoftkeyScreen.getInstance().setPath(new int[]{33});
                BrowseScreen screen = this.owner;
                TimerScreen timerScreen = new TimerScreen();
                screen.dispatch(timerScreen, new Object[]{this.selected.folder, new Integer(0)});
            }
        }

        /**
         * Switches the selection when one of this view's children is selected. The old item is
         * paused, reset to frame 0 and unfocused; the new one is resumed; then the stack and
         * labels are rebuilt.
         */
        public final void onSelect(Widget selectedWidget, boolean selectedFlag)
        {
            if(!selectedFlag) return;

            if(this.children.contains(selectedWidget))
            {
                this.selected.setPaused(true, 0L);
                this.selected.showFrame(0, 0L);
                this.selected.setFocused(false);
                this.selected = (SlideShow)selectedWidget;
                this.selected.setPaused(false, 0L);
                this.start();
                this.updateLabels();
                this.notifyHost();
                ScreenRoot.scheduleRepaint();
            }
        }

        /**
         * Handles only members of owner.items removed from this view. The removed show is stopped
         * and dropped from items, and the index then points at its successor, or at the previous
         * item if it was last. Example: with 3 items, removing index 2 leaves size 2, so the index
         * becomes 1. An empty list leaves for cameraSettings.
         */
        public final void onRemove(Widget removedWidget, Widget parentWidget)
        {
            if(this.owner.items.indexOf((Object)removedWidget) < 0 || parentWidget != this)
                return;

            SlideShow removedShow;
            (removedShow = (SlideShow)removedWidget).setPaused(true, 0L);
            removedShow.setFocused(false);
            removedShow.setHighlighted(false);
            int removedIndex = this.owner.items.indexOf((Object)removedShow);
            this.owner.items.removeElementAt(removedIndex);

            if(removedIndex == this.owner.items.size()) --removedIndex;
            if(this.owner.items.size() == 0)
            {
                SoftkeyScreen.getInstance().setSoftkeyText(ElectricBridge.motionCodes);
                this.owner.dispatch(ElectricBridge.cameraSettings, null);
            }
            else
            {
                ((Widget)this.children.elementAt(removedIndex)).setFocused(true);
                // destroy re-stacks the remaining children around the new selection.
                this.destroy();
            }

        }

        /**
         * Each repeat firing moves again in the last direction and re-arms the timer at 120.
         */
        public final void onStateChanged(RepeatTask repeatTask)
        {
            if(repeatTask == this.timer)
            {
                this.moveSelection(0);
                TaskScheduler.reschedule(this.timer, 120L);
            }
        }

        /**
         * Any key cancels a pending repeat. Keys 1 and 2 move one item back or forward and arm the
         * repeat with a first delay of 330, after which onStateChanged repeats every 120. Key 64
         * opens a FileBrowserScreen with a report built for the selected item.
         */
        public final void handleKey(TimerScreen.KeyEvent key)
        {
            TaskScheduler.cancel(this.timer);

            if(key.isKey(1))
            {
                this.moveSelection(-1);
                TaskScheduler.reschedule(this.timer, 330L);
            }
            else if(key.isKey(2))
            {
                this.moveSelection(1);
                TaskScheduler.reschedule(this.timer, 330L);
            }
            else if(key.isKey(64))
            {
                String report = ElectricBridge.buildReport(this.selected);
                FileBrowserScreen browser = new FileBrowserScreen();
                browser.receive(null, new Object[]{this.selected, new Integer(1), new Object[]{"%s", new Object[]{report}}, null, null});
            }
        }

        /**
         * Only sets focus on the neighbour in the given direction. An index past either end is
         * ignored, so repeating stops at the ends of the list. Example: selection at 0 with
         * direction -1 gives -1, and nothing happens.
         */
        private void moveSelection(int direction)
        {
            // a zero direction repeats the last one
            if(direction != 0) this.scrollOffset = direction;
            else direction = this.scrollOffset;

            int index = this.children.indexOf(this.selected);
            index += direction;
            if(index >= 0 && index < this.children.size())
                ((Widget)this.children.elementAt(index)).setFocused(true);
        }
    }
}
