package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.NodeListener;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.EventTask;
import com.pelbelor.pia.KeyChangeEvent;

public final class MainMenu extends EventNode implements StateListener, VisibilityListener, KeyListener, NodeListener {
    /**
     * All five groups share one content panel. findActiveGroup returns the first that has a
     * parent, that is, is on screen, in declaration order.
     */
    private SelectMenu settingsGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu displayGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu networkGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu systemGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu advancedGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);

    // Menu items.
    private MenuItem timerToggle = new MenuItem(settingsGroup, 0, 256, true, true, true, true);
    private MenuItem motionToggle = new MenuItem(settingsGroup, 1, 256, true, true, true, true);
    private MenuItem alarmToggle = new MenuItem(settingsGroup, 2, 256, true, true, true, true);
	private MenuItem soundToggle;
    private MenuItem recordToggle;
    private MenuItem ledToggle;
    private MenuItem exitButton;
    private MenuItem modeDayButton;
    private MenuItem modeNightButton;
    private MenuItem channelButtons[];

    public MainMenu() {
        // Fills slot 3 of settingsGroup, so soundToggle and recordToggle take slots 4 and 5. No
        // reference or listener is kept.
        new MenuItem(settingsGroup, 3, 256, false, false, false, false);
        soundToggle = new MenuItem(settingsGroup, 4, 256, true, true, true, true);
        recordToggle = new MenuItem(settingsGroup, 5, 257, true, true, true, true);
        ledToggle = new MenuItem(displayGroup, 0, 257, true, true, true, true);
        exitButton = new MenuItem(displayGroup, 1, 257, true, true, true, true);
        modeDayButton = new MenuItem(systemGroup, 0, 258, true, true, true, true);
        modeNightButton = new MenuItem(systemGroup, 1, 258, true, true, true, true);

        motionToggle.setIntValue(41);
        timerToggle.setIntValue(44);
        alarmToggle.setIntValue(38);
        soundToggle.setIntValue(40);
        recordToggle.setIntValue(43);
        ledToggle.setIntValue(49);
        exitButton.setIntValue(54);
        modeDayButton.setIntValue(53);
        modeNightButton.setIntValue(50);
        // Exactly one of day or night starts selected, based on isSaveMs(). onVisibilityChanged keeps
        // them mutually exclusive.
        if (CamPlus.isSaveMs()) {
            enableToggle(modeNightButton);
        } else {
            enableToggle(modeDayButton);
        }

        // There is one button per language, and the array index is the language id.
        // getLanguageId() must therefore be below getLanguageCount().
        channelButtons = new MenuItem[Str.getLanguageCount()];
        for (int index = 0; index < channelButtons.length; index++) {
            channelButtons[index] = new MenuItem(networkGroup, index, 258, true, true, true, true);
            channelButtons[index].setFormattedText("%s", new Object[] { new String(Str.getLanguageName(index)) });
        }
        ledToggle.setPressed(true);
        timerToggle.setPressed(true);
        enableToggle(channelButtons[CamPlus.getLanguageId()]);
        ComponentUtils.setAll(channelButtons, this);
        motionToggle.addListener(this);
        timerToggle.addListener(this);
        alarmToggle.addListener(this);
        soundToggle.addListener(this);
        recordToggle.addListener(this);
        ledToggle.addListener(this);
        exitButton.addListener(this);
        modeDayButton.addListener(this);
        modeNightButton.addListener(this);
        systemGroup.addListener(this);
        settingsGroup.addListener(this);
        displayGroup.addListener(this);
        networkGroup.addListener(this);
        advancedGroup.addListener(this);
    }

    /**
     * Marks a button both pressed and selected, which the constructor uses for the initial
     * choices.
     */
    private static void enableToggle(MenuItem button) {
        button.setPressed(true);
        button.setSelected(true);
    }

    public void handleEvent(EventNode handler, Object data) {
        SoftkeyScreen.getInstance().setTitleLength(0);
        // The settings page is shown only when no group is active. Otherwise re-entering keeps the
        // last group visible.
        if (findActiveGroup() == null) {
            SoftkeyScreen.getInstance().showPage(settingsGroup);
            settingsGroup.register();
        }
        CamPlus.memstickSaveDisabled = false;
        super.handleEvent(handler, data);
    }

    public void dispatchEvent(EventNode event, Object data) {
        super.dispatchEvent(event, data);
    }

    private SelectMenu findActiveGroup() {
        if (settingsGroup.getParent() != null) {
            return settingsGroup;
        }
        if (displayGroup.getParent() != null) {
            return displayGroup;
        }
        if (networkGroup.getParent() != null) {
            return networkGroup;
        }
        if (systemGroup.getParent() != null) {
            return systemGroup;
        }
        if (advancedGroup.getParent() != null) {
            return advancedGroup;
        }
        return null;
    }

    private void refreshSelection() {
        // This clip mode applies only to the backward transition started here. It is then replaced
        // by the mode that onVisibilityChanged also sets.
        SoftkeyScreen.getInstance().setClipBounds(new int[] { 32 });
        if (settingsGroup.getParent() != null) {
            // Going back from the top-level group quits.
            Scheduler.requestStop();
        } else if (displayGroup.getParent() != null) {
            SoftkeyScreen.getInstance().setTitleLength(0);
            // Back from the display group returns to settings.
            SoftkeyScreen.getInstance().showPage(settingsGroup);
            settingsGroup.register();
        } else if (systemGroup.getParent() != null || advancedGroup.getParent() != null || networkGroup.getParent() != null) {
            SoftkeyScreen.getInstance().setTitleLength(43);
            SoftkeyScreen.getInstance().showPage(displayGroup);
            displayGroup.register();
        }
        SoftkeyScreen.getInstance().setClipBounds(new int[] { 33 });
    }

    private void updateStatus() {
        SoftkeyScreen activeMenu = SoftkeyScreen.getInstance();
        // On the top-level menu, add the options softkey while one of its first three entries is active.
        if (activeMenu.contentPanel.unregister() == settingsGroup) {
            if (timerToggle.isPressed() || motionToggle.isPressed() || alarmToggle.isPressed()) {
                SoftkeyScreen.setSoftkeyActions(66, 65, 58);
            } else {
                // Without the first three entries pressed, the third softkey is cleared, so the
                // more softkey branch has nothing to act on.
                SoftkeyScreen.setSoftkeyActions(66, 65, -1);
            }
        } else {
            SoftkeyScreen.setSoftkeyActions(66, 56, -1);
        }
    }

    public void onStateChanged(Widget widget, boolean visible) {
        // Register or release the key event handlers.
        if (widget == findActiveGroup()) {
            if (visible) {
                Scheduler.cancelTasksOfType(KeyChangeEvent.class);
                Scheduler.cancelTasksOfType(EventTask.class);
                KeyManager.addListener(this);
                SoftkeyScreen.addSoftkeyListener(this);
            } else {
                KeyManager.removeListener(this);
                SoftkeyScreen.removeSoftkeyListener(this);
            }
        }
        // Softkey actions are refreshed only on show.
        if (!visible) {
            return;
        }
        updateStatus();
    }

    public void onVisibilityChanged(Widget caller, boolean pressed) {
        if (!pressed) {
            return;
        }
        int parentCode = -1;
        SoftkeyScreen.getInstance().setClipBounds(new int[] { 33 });
        if (caller == SoftkeyScreen.getNegSoftkey()) {
            // Back is ignored while the content panel is not clickable, as during a page change
            // from showPage.
            if (!SoftkeyScreen.getInstance().contentPanel.isClickable()) {
                return;
            }
            refreshSelection();
        } else if (caller == SoftkeyScreen.getMoreSoftkey()) {
            // The first pressed entry among timer, motion and alarm picks the options dialog. None
            // pressed means nothing is dispatched.
            if (timerToggle.isPressed()) {
                parentCode = 45;
            } else if (motionToggle.isPressed()) {
                parentCode = 42;
            } else if (alarmToggle.isPressed()) {
                parentCode = 39;
            }
            if (parentCode >= 0) {
                super.dispatchEvent(CamPlus.dialog, new Object[] {
                        new Integer(parentCode), new Integer(19), new Integer(62), new Integer(-1), new Integer(-1), this, null, null
                });
            }
        } else if (caller == timerToggle) {
            // The folder is set before either dispatch path, so both see it.
            CamPlus.folderName = "Timer/";
            if (CamPlus.isSaveMs() && !CamPlus.hasMultipleRoots()) {
                // The listener is set only on the confirmation path, so that onNodeEvent sees the
                // dialog's outcome.
                CamPlus.dialog.setListener(this);
                super.dispatchEvent(CamPlus.dialog, new Object[] {
                        new Integer(46), new Integer(21), new Integer(62), new Integer(56), new Integer(-1), CamPlus.timePicker, this, null
                });
            } else {
                super.dispatchEvent(CamPlus.timePicker, null);
            }
        } else if (caller == motionToggle) {
            CamPlus.folderName = "Motion/";
            if (CamPlus.isSaveMs() && !CamPlus.hasMultipleRoots()) {
                CamPlus.dialog.setListener(this);
                super.dispatchEvent(CamPlus.dialog, new Object[] {
                        new Integer(46), new Integer(21), new Integer(62), new Integer(56), new Integer(-1), CamPlus.captureScreen, this, null
                });
            } else {
                super.dispatchEvent(CamPlus.captureScreen, null);
            }
        } else if (caller == alarmToggle) {
            super.dispatchEvent(CamPlus.browser, null);
        } else if (caller == soundToggle) {
            super.dispatchEvent(CamPlus.dialog, new Object[] {
                    new Integer(29), new Integer(18), new Integer(62), new Integer(-1), new Integer(-1), this, null, null
            });
        } else if (caller == recordToggle) {
            SoftkeyScreen.getInstance().setTitleLength(43);
            SoftkeyScreen.getInstance().showPage(displayGroup);
            displayGroup.register();
        } else if (caller == ledToggle) {
            SoftkeyScreen.getInstance().setTitleLength(49);
            SoftkeyScreen.getInstance().showPage(networkGroup);
            networkGroup.register();
        } else if (caller == exitButton) {
            SoftkeyScreen.getInstance().setTitleLength(54);
            SoftkeyScreen.getInstance().showPage(systemGroup);
            systemGroup.register();
        } else if (caller == modeDayButton) {
            // Choosing the already selected mode only navigates back. The setting is changed only
            // on an actual switch.
            if (!modeDayButton.isSelected()) {
                modeDayButton.setSelected(true);
                modeNightButton.setSelected(false);
                GameCanvas.flushRepaint();
                CamPlus.setSaveMs(false);
            }
            refreshSelection();
        } else if (caller == modeNightButton) {
            if (!modeNightButton.isSelected()) {
                modeNightButton.setSelected(true);
                modeDayButton.setSelected(false);
                GameCanvas.flushRepaint();
                CamPlus.setSaveMs(true);
            }
            refreshSelection();
        } else {
            // Language buttons behave like radio buttons. The language is loaded only when the
            // choice changes, and the softkey actions are reapplied afterwards.
            for (int i = 0; i < channelButtons.length; i++) {
                if (caller == channelButtons[i]) {
                    if (!channelButtons[i].isSelected()) {
                        channelButtons[i].setSelected(true);
                        for (int j = 0; j < channelButtons.length; j++) {
                            if (j != i) {
                                channelButtons[j].setSelected(false);
                            }
                        }
                        CamPlus.loadLanguage(i, true);
                        updateStatus();
                        GameCanvas.flushRepaint();
                    }
                    refreshSelection();
                }
            }
        }
    }

    public final void onKeyStateChanged(KeyChangeEvent event) {
        // Keys are ignored while the current page is not pressed (active).
        if (!SoftkeyScreen.getInstance().contentPanel.unregister().isPressed()) {
            return;
        }
        // Key 12 must be pressed for anything below to run.
        if (!event.isKeyPressed(12)) {
            return;
        }
        if (settingsGroup.getParent() != null) {
            if (event.isKeyPressed(8) && recordToggle.isPressed()) {
                recordToggle.setDirty(true);
            }
        } else if (displayGroup.getParent() != null) {
            if (event.isKeyPressed(8)) {
                if (ledToggle.isPressed()) {
                    ledToggle.setDirty(true);
                } else if (exitButton.isPressed()) {
                    exitButton.setDirty(true);
                }
            }
        }
        // Key 4 navigates back everywhere except the top-level group, where going back would quit.
        if (event.isKeyPressed(4) && settingsGroup.getParent() == null) {
            refreshSelection();
        }
    }

	public void onNodeEvent(EventNode sender, EventNode data) {
        // Runs only when the confirmation leads to the timer or motion model. The listener is
        // cleared so this runs once per confirmation.
        if (sender == CamPlus.dialog && (data == CamPlus.timePicker || data == CamPlus.captureScreen)) {
            CamPlus.memstickSaveDisabled = true;
            CamPlus.dialog.setListener(null);
        }
	}
}
