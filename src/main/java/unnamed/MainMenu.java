/*
 * Builds and runs a nested menu on the shared softkey screen. The top level leads to timer,
 * motion, browse, info and a preferences group, which opens the language and storage choice
 * groups. Control enters through handleEvent, which shows the top level only when no group is
 * already up. Item activations arrive at onActivationChanged, which either swaps the page in the
 * shared content panel or dispatches to the dialog, time picker, capture screen or browser. Key
 * and softkey listeners stay attached only while the active group reports pressed, and goBack
 * climbs one level at a time.
 */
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
    private SelectMenu mainGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu preferencesGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu languageGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu storageGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
    private SelectMenu emptyGroup = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);

    // Menu items.
    private MenuItem timerButton = new MenuItem(mainGroup, 0, 256, true, true, true, true);
    private MenuItem motionButton = new MenuItem(mainGroup, 1, 256, true, true, true, true);
    private MenuItem browseButton = new MenuItem(mainGroup, 2, 256, true, true, true, true);
	private MenuItem infoButton;
    private MenuItem preferencesButton;
    private MenuItem languageButton;
    private MenuItem storageButton;
    private MenuItem phoneButton;
    private MenuItem memoryStickButton;
    /**
     * One item per language. Index i is the item's position in languageGroup and also the id
     * passed to loadLanguage and compared with getLanguageId.
     */
    private MenuItem languageChoices[];

    public MainMenu() {
        // Fills slot 3 of mainGroup, so infoButton and preferencesButton take slots 4 and 5. No
        // reference or listener is kept.
        new MenuItem(mainGroup, 3, 256, false, false, false, false);
        infoButton = new MenuItem(mainGroup, 4, 256, true, true, true, true);
        preferencesButton = new MenuItem(mainGroup, 5, 257, true, true, true, true);
        languageButton = new MenuItem(preferencesGroup, 0, 257, true, true, true, true);
        storageButton = new MenuItem(preferencesGroup, 1, 257, true, true, true, true);
        phoneButton = new MenuItem(storageGroup, 0, 258, true, true, true, true);
        memoryStickButton = new MenuItem(storageGroup, 1, 258, true, true, true, true);

        motionButton.setTextId(41);
        timerButton.setTextId(44);
        browseButton.setTextId(38);
        infoButton.setTextId(40);
        preferencesButton.setTextId(43);
        languageButton.setTextId(49);
        storageButton.setTextId(54);
        phoneButton.setTextId(53);
        memoryStickButton.setTextId(50);
        // Exactly one of phone or memory stick starts selected, based on isSaveMs().
        // onActivationChanged keeps them mutually exclusive.
        if (CamPlus.isSaveMs()) {
            pressAndSelect(memoryStickButton);
        } else {
            pressAndSelect(phoneButton);
        }

        // CamPlus.getLanguageId() must lie in 0 to count minus one, or the pressAndSelect call
        // below throws ArrayIndexOutOfBoundsException.
        languageChoices = new MenuItem[Str.getLanguageCount()];
        for (int index = 0; index < languageChoices.length; index++) {
            languageChoices[index] = new MenuItem(languageGroup, index, 258, true, true, true, true);
            languageChoices[index].setFormattedText("%s", new Object[] { new String(Str.getLanguageName(index)) });
        }
        // These start pressed so the key handler and the help softkey find a pressed entry before
        // the user moves. Timer is pressed on the top level, and language in preferences, so key 8
        // there opens the language group.
        languageButton.setPressed(true);
        timerButton.setPressed(true);
        pressAndSelect(languageChoices[CamPlus.getLanguageId()]);
        // This object listens to every item and every group. Item activations reach
        // onActivationChanged, and group state changes reach onStateChanged, which attaches the
        // key listeners.
        ComponentUtils.addListenerToAll(languageChoices, this);
        motionButton.addListener(this);
        timerButton.addListener(this);
        browseButton.addListener(this);
        infoButton.addListener(this);
        preferencesButton.addListener(this);
        languageButton.addListener(this);
        storageButton.addListener(this);
        phoneButton.addListener(this);
        memoryStickButton.addListener(this);
        storageGroup.addListener(this);
        mainGroup.addListener(this);
        preferencesGroup.addListener(this);
        languageGroup.addListener(this);
        emptyGroup.addListener(this);
    }

    /**
     * Used for the initial choice in each exclusive set. The selected flag is what
     * onActivationChanged tests to decide whether a choice is an actual switch.
     */
    private static void pressAndSelect(MenuItem button) {
        button.setPressed(true);
        button.setSelected(true);
    }

    public void handleEvent(EventNode sender, Object data) {
        // Title 0 is the same title goBack sets when returning to mainGroup.
        SoftkeyScreen.getInstance().setTitleId(0);
        // The top-level page is shown only when no group is active. Otherwise re-entering keeps the
        // last group visible.
        if (findActiveGroup() == null) {
            SoftkeyScreen.getInstance().showPage(mainGroup);
            mainGroup.register();
        }
        // Undoes the flag onNodeEvent sets when the dialog forwards to the timer or capture
        // screen, so each entry into this menu starts with it cleared.
        CamPlus.memstickSaveDisabled = false;
        super.handleEvent(sender, data);
    }

    /**
     * Only delegates. The handlers below call super.dispatchEvent directly, so logic added here
     * would not run for them.
     */
    public void dispatchEvent(EventNode target, Object data) {
        super.dispatchEvent(target, data);
    }

    /**
     * Returns null when no group has a parent. handleEvent uses that case to decide whether to
     * show the top level.
     */
    private SelectMenu findActiveGroup() {
        if (mainGroup.getParent() != null) {
            return mainGroup;
        }
        if (preferencesGroup.getParent() != null) {
            return preferencesGroup;
        }
        if (languageGroup.getParent() != null) {
            return languageGroup;
        }
        if (storageGroup.getParent() != null) {
            return storageGroup;
        }
        if (emptyGroup.getParent() != null) {
            return emptyGroup;
        }
        return null;
    }

    private void goBack() {
        // These slide modes apply only to the backward transition started here. It is then replaced
        // by the mode that onActivationChanged also sets.
        SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
        // Back on the top level leaves the menu tree by requesting a scheduler stop instead of
        // changing the page.
        if (mainGroup.getParent() != null) {
            Scheduler.requestStop();
        } else if (preferencesGroup.getParent() != null) {
            SoftkeyScreen.getInstance().setTitleId(0);
            // Back from the preferences group returns to the top level.
            SoftkeyScreen.getInstance().showPage(mainGroup);
            mainGroup.register();
        } else if (storageGroup.getParent() != null || emptyGroup.getParent() != null || languageGroup.getParent() != null) {
            SoftkeyScreen.getInstance().setTitleId(43);
            SoftkeyScreen.getInstance().showPage(preferencesGroup);
            preferencesGroup.register();
        }
        SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromRight);
    }

    private void updateSoftkeys() {
        // On the top-level menu, add the help softkey while one of its first three entries is active.
        if (SoftkeyScreen.getInstance().contentPanel.getCurrentPage() == mainGroup) {
            if (timerButton.isPressed() || motionButton.isPressed() || browseButton.isPressed()) {
                SoftkeyScreen.setSoftkeyLabels(66, 65, 58);
            } else {
                SoftkeyScreen.setSoftkeyLabels(66, 65, -1);
            }
        } else {
            // Every nested group shows the same pair, 66 and 56, with no third label, so help is
            // offered only on the top level.
            SoftkeyScreen.setSoftkeyLabels(66, 56, -1);
        }
    }

    /**
     * All five groups report here, but only the active group's reports attach or detach the
     * listeners. Pending KeyChangeEvent and EventTask tasks are cancelled first, so tasks queued
     * before this group took over are not delivered to it.
     */
    public void onStateChanged(Widget source, boolean pressed) {
        // Register or release the key event handlers.
        if (source == findActiveGroup()) {
            if (pressed) {
                Scheduler.cancelTasksOfType(KeyChangeEvent.class);
                Scheduler.cancelTasksOfType(EventTask.class);
                KeyManager.addListener(this);
                SoftkeyScreen.addSoftkeyListener(this);
            } else {
                KeyManager.removeListener(this);
                SoftkeyScreen.removeSoftkeyListener(this);
            }
        }
        if (!pressed) {
            return;
        }
        // Any pressed report, from a group or an item, refreshes the labels. The third label
        // therefore follows whether timer, motion or browse is pressed.
        updateSoftkeys();
    }

    public void onActivationChanged(Widget caller, boolean activated) {
        if (!activated) {
            return;
        }
        // -1 means no help text was chosen. It is only assigned in the more-softkey branch.
        int helpTextId = -1;
        // Forward transitions slide from the right. goBack switches to a left slide for its own
        // page change and then restores this mode.
        SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromRight);
        if (caller == SoftkeyScreen.getNegSoftkey()) {
            // Back is ignored while the content panel is not clickable, as during a page change
            // from showPage.
            if (!SoftkeyScreen.getInstance().contentPanel.isClickable()) {
                return;
            }
            goBack();
        } else if (caller == SoftkeyScreen.getMoreSoftkey()) {
            // The first pressed entry among timer, motion and browse picks the help dialog. None
            // pressed means nothing is dispatched.
            if (timerButton.isPressed()) {
                helpTextId = 45;
            } else if (motionButton.isPressed()) {
                helpTextId = 42;
            } else if (browseButton.isPressed()) {
                helpTextId = 39;
            }
            if (helpTextId >= 0) {
                super.dispatchEvent(CamPlus.dialog, new Object[] {
                        new Integer(helpTextId), new Integer(19), new Integer(62), new Integer(-1), new Integer(-1), this, null, null
                });
            }
        } else if (caller == timerButton) {
            // The folder name is set before either path is taken, so the timer screen sees it
            // whether or not the dialog comes first.
            CamPlus.folderName = "Timer/";
            // When saving to the memory stick without multiple roots, the dialog is shown first
            // with the time picker as its forward target. Registering this object with the dialog
            // lets onNodeEvent observe that forward, and onNodeEvent unregisters it again.
            if (CamPlus.isSaveMs() && !CamPlus.hasMultipleRoots()) {
                CamPlus.dialog.setListener(this);
                super.dispatchEvent(CamPlus.dialog, new Object[] {
                        new Integer(46), new Integer(21), new Integer(62), new Integer(56), new Integer(-1), CamPlus.timePicker, this, null
                });
            } else {
                super.dispatchEvent(CamPlus.timePicker, null);
            }
        } else if (caller == motionButton) {
            // Same flow as the timer branch, with folder "Motion/" and the capture screen as the
            // dialog's forward target.
            CamPlus.folderName = "Motion/";
            if (CamPlus.isSaveMs() && !CamPlus.hasMultipleRoots()) {
                CamPlus.dialog.setListener(this);
                super.dispatchEvent(CamPlus.dialog, new Object[] {
                        new Integer(46), new Integer(21), new Integer(62), new Integer(56), new Integer(-1), CamPlus.captureScreen, this, null
                });
            } else {
                super.dispatchEvent(CamPlus.captureScreen, null);
            }
        } else if (caller == browseButton) {
            super.dispatchEvent(CamPlus.browser, null);
        } else if (caller == infoButton) {
            // The info dialog carries this node in the slot where the help dialog also passes it.
            super.dispatchEvent(CamPlus.dialog, new Object[] {
                    new Integer(29), new Integer(18), new Integer(62), new Integer(-1), new Integer(-1), this, null, null
            });
        } else if (caller == preferencesButton) {
            // Each submenu sets its own title before its page is shown and registered.
            SoftkeyScreen.getInstance().setTitleId(43);
            SoftkeyScreen.getInstance().showPage(preferencesGroup);
            preferencesGroup.register();
        } else if (caller == languageButton) {
            SoftkeyScreen.getInstance().setTitleId(49);
            SoftkeyScreen.getInstance().showPage(languageGroup);
            languageGroup.register();
        } else if (caller == storageButton) {
            SoftkeyScreen.getInstance().setTitleId(54);
            SoftkeyScreen.getInstance().showPage(storageGroup);
            storageGroup.register();
        } else if (caller == phoneButton) {
            // Choosing the already selected storage only navigates back. The setting is changed only
            // on an actual switch.
            if (!phoneButton.isSelected()) {
                phoneButton.setSelected(true);
                memoryStickButton.setSelected(false);
                GameCanvas.flushRepaint();
                CamPlus.setSaveMs(false);
            }
            goBack();
        } else if (caller == memoryStickButton) {
            if (!memoryStickButton.isSelected()) {
                memoryStickButton.setSelected(true);
                phoneButton.setSelected(false);
                GameCanvas.flushRepaint();
                CamPlus.setSaveMs(true);
            }
            goBack();
        } else {
            // A caller that matches no item above is checked against the language items. A match
            // that was not already selected clears every other language, loads the new one, then
            // refreshes the softkey labels. Any match returns to preferences.
            for (int i = 0; i < languageChoices.length; i++) {
                if (caller == languageChoices[i]) {
                    if (!languageChoices[i].isSelected()) {
                        languageChoices[i].setSelected(true);
                        for (int j = 0; j < languageChoices.length; j++) {
                            if (j != i) {
                                languageChoices[j].setSelected(false);
                            }
                        }
                        CamPlus.loadLanguage(i, true);
                        updateSoftkeys();
                        GameCanvas.flushRepaint();
                    }
                    goBack();
                }
            }
        }
    }

    /**
     * Nothing happens unless key 12 is reported pressed. Combined with key 8, it activates the
     * pressed entry. On the top level only preferences reacts, and in preferences language or
     * storage does. Example: on the storage group, keys 12 and 4 together call goBack and return
     * to preferences. Key 4 is ignored on the top level, so this path never requests a scheduler
     * stop.
     */
    public final void onKeyStateChanged(KeyChangeEvent event) {
        // Keys are ignored while the current page is not pressed (active).
        if (!SoftkeyScreen.getInstance().contentPanel.getCurrentPage().isPressed()) {
            return;
        }
        if (!event.isKeyPressed(12)) {
            return;
        }
        if (mainGroup.getParent() != null) {
            if (event.isKeyPressed(8) && preferencesButton.isPressed()) {
                preferencesButton.setActivated(true);
            }
        } else if (preferencesGroup.getParent() != null) {
            if (event.isKeyPressed(8)) {
                if (languageButton.isPressed()) {
                    languageButton.setActivated(true);
                } else if (storageButton.isPressed()) {
                    storageButton.setActivated(true);
                }
            }
        }
        if (event.isKeyPressed(4) && mainGroup.getParent() == null) {
            goBack();
        }
    }

	/**
	 * Reacts only when the dialog forwards to the time picker or the capture screen. It then marks
	 * memory-stick saving disabled until handleEvent clears the flag, and detaches from the
	 * dialog. Other sender and target pairs are ignored.
	 */
	public void onNodeEvent(EventNode sender, EventNode target) {
        if (sender == CamPlus.dialog && (target == CamPlus.timePicker || target == CamPlus.captureScreen)) {
            CamPlus.memstickSaveDisabled = true;
            CamPlus.dialog.setListener(null);
        }
	}
}
