/*
 * Builds a menu with one entry per available language, focuses the entry for the current language,
 * and handles its events. Picking an entry loads that language. The negative softkey exits the
 * program, and the positive one clears the screen's path and content. mountUI must run first,
 * because the other handlers compare senders against the frame and entries it creates.
 */
package unnamed;

public final class EditorPanel extends EventNode implements FocusListener,
        VisibilityListener, ParentChangeListener {

    public MenuItem [] panels;
    public MenuWidget frame;

    public final void mountUI(EventNode parent, Object data) {
        super.mountUI(parent, data);

        frame = new MenuWidget(SoftkeyScreen.getDialogSoftkey().config);

        panels = new MenuItem[Strings.getLanguageCount()];

        for (int n = 0; n < panels.length; n++) {
            panels[n] = new MenuItem(frame, n,
                    256,
                    true,
                    true,
                    true,
                    true);

            // Each entry's label is the language name for its index n.
            panels[n].setFormat("%s", new Object[]{new String(Strings.getLanguageName(n))});
        }

        // Entry indices equal language ids, so the current language's entry starts focused; an id
        // outside 0 to count-1 would throw here.
        panels[ElectricBridge.getLanguageId()].setFocused(true);
        // This panel is added to every entry and then to the frame, the widgets whose events the
        // handlers below test for.
        ComponentUtil.addChildToAll(panels, this);

        frame.addChild(this);
        frame.closeOnSelect = false;

        SoftkeyScreen.getInstance().setContent(frame);
        frame.destroy();
    }

    public final void dispatch(EventNode sender, Object data) {
        super.dispatch(sender, data);
    }

    public final void onSelectionChanged(Widget sender, boolean selected) {
        if (sender == frame) {
            if (selected) {
                SoftkeyScreen.getInstance().setStyle(0);

                SoftkeyScreen.setSoftkeyValues(66,
                        65,
                        -1);

                SoftkeyScreen.setContent(this);
            } else {
                SoftkeyScreen.onChildRemoved(this);
            }
        } else if (!selected || Lists.indexOf(panels, sender) < 0) {
            return;
        } else {
            ElectricBridge.loadLanguage(Lists.indexOf(panels, sender),
            		true);

            SoftkeyScreen.setSoftkeyValues(66,
                    65,
                    -1);

            SoftkeyScreen.getInstance().setStyle(0);
        }
    }

    public final void onButtonChanged(Widget sender, boolean isPressed) {
        if(!isPressed) {
            return;
        }

        // Releases return early above, so each softkey acts once per press.
        if (sender == SoftkeyScreen.getNegativeSoftkey()) {
            TaskScheduler.exit();
        } else if (sender == SoftkeyScreen.getPositiveSoftkey()) {
            SoftkeyScreen.getInstance().pathView.setPath((int[]) null);
            SoftkeyScreen.getInstance().setContent((Widget) null);
        }
    }

    /**
     * When focus comes back to the frame from another widget, the event is dispatched again with
     * no sender or data.
     */
    public final void onFocusChanged(Widget focused, Widget cleared) {
        if (focused == frame && cleared != null) {
            dispatch(null, null);
        }
    }

}
