/*
 * Takes a folder name and starting page in handleEvent, builds a PageNavigatorView for that folder
 * on the softkey screen and joins its listeners. Key and softkey listeners are attached only while
 * onStateChanged reports the navigator with true, and removed on false. The playing flag is
 * toggled by the positive softkey and blocks delete, back and details while set. When the pager
 * changes parent, the folder is deleted if it has no pages left, and control returns to the
 * browser with the folder name.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.Platform;

import java.util.Vector;

/**
 * Controls browsing through the pages of an image folder and handles the
 * softkeys while doing so.
 */
public final class PageInfoDialog extends EventNode implements PairListener,
        StateListener, VisibilityListener, KeyListener {
    
    /**
     * Created anew on every handleEvent; every other method dereferences it, so handleEvent must
     * run first.
     */
    private PageNavigatorView navigator;
    private boolean playing;
    private String folder;
    
    public final void handleEvent(final EventNode sender, final Object data) {
        
        // data must be an Object[] holding the folder name at 0 and the starting page Integer at
        // 1; a null index throws on unboxing.
        final Object[] params = (Object[]) data;
        this.folder = (String) params[0];
        this.navigator = new PageNavigatorView(this, SoftkeyScreen.getInstance().contentPanel,
                this.folder);
        SoftkeyScreen.getInstance().showPage(this.navigator);
        this.navigator.register();
        this.navigator.addListener(this);
        final PageView pager = this.navigator.pager;
        // targetIndex is set to the same value because PageView.onTimerFired copies targetIndex
        // into index on the next flip, so a mismatch would jump to another page.
        pager.index = (Integer) params[1];
        pager.targetIndex = pager.index;
        this.navigator.updateLabel();
        
        // The base handler runs only after the navigator is fully set up.
        super.handleEvent(sender, data);
        
    }
    
    public final void dispatchEvent(final EventNode target,
                                    final Object data) {
        super.dispatchEvent(target,
                data);
    }
    
    public final void confirmDelete() {
        final PageView pager = this.navigator.pager;
        // The question is text entry 15, a blank line, then a 1-based position, e.g. index 2 of 5
        // pages gives "3/5".
        final String question = new StringBuffer(String.valueOf(
                Str.get(15))).append(
                "\n\n").append(pager.getCurrentIndex() + 1).append("/").append(
                pager.getPageCount()).toString();
        // The UrlOpenListener gets this dialog and the pager, so the chosen answer can act on the
        // current page.
        super.dispatchEvent(CamPlus.dialog, new Object[]{
                new Object[]{"%s", new Object[]{question}},
                new Integer(1),
                new Integer(70),
                new Integer(61),
                new Integer(-1),
                new UrlOpenListener(this, pager),
                CamPlus.closeDialog,
                null,
                null,
                null,
                null,
                new Object(),});
    }
    
    protected final void updateMenu() {
        // While playing only the first softkey action is set; the other two get -1.
        if (this.playing) {
            SoftkeyScreen.setSoftkeyLabels(63, -1, -1);
        } else {
            SoftkeyScreen.setSoftkeyLabels(64, 56, 60);
        }
    }
    
    public final void onKeyStateChanged(final KeyChangeEvent event) {
        // Ignored while playing, like the negative and more softkeys.
        if (event.isKeyPressed(64) && !this.playing) {
            this.confirmDelete();
        }
    }
    
    public final void onActivationChanged(final Widget softkey, final boolean selected) {
        // Only selection is handled; deselection of any softkey is ignored.
        if (!selected)
            return;
        if (softkey == SoftkeyScreen.getNegSoftkey()) {
            if (!this.playing) {
                SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
                super.dispatchEvent(CamPlus.browser, this.folder);
            }
        } else if (softkey == SoftkeyScreen.getMoreSoftkey()) {
            if (!this.playing) {
                // The details screen receives the pager as its event data.
                new DetailsScreen(this).handleEvent(this, this.navigator.pager);
            }
        } else if (softkey == SoftkeyScreen.getPosSoftkey()) {
            // The positive softkey toggles playing. Auto backlight follows playing, and the pager
            // is inactive while it lasts.
            if (this.playing) {
                Platform.setAutoBacklight(false);
                this.navigator.setPagerActive(true);
                this.playing = false;
            } else {
                Platform.setAutoBacklight(true);
                this.navigator.setPagerActive(false);
                this.playing = true;
            }
            // Labels are refreshed after each toggle, so the softkey set always matches the new
            // playing state.
            this.updateMenu();
        }
    }
    
    public final void onStateChanged(final Widget widget, final boolean visible) {
        // Changes reported for any other widget are ignored.
        if (widget == this.navigator) {
            if (visible) {
                KeyManager.addListener(this);
                SoftkeyScreen.addSoftkeyListener(this);
            } else {
                KeyManager.removeListener(this);
                SoftkeyScreen.removeSoftkeyListener(this);
            }
        }
    }
    
    public final void changed(final Widget child, final Widget oldParent) {
        if (this.navigator.pager == child) {
            Vector pages = this.navigator.pager.getPages();
            // After PageView.fail the list is always empty: fail clears it, and getPages on a
            // failed pager throws internally and returns it unchanged, so the folder is deleted.
            if (pages.size() == 0) {
                CamPlus.deleteFolder(this.folder);
            }
            SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
            super.dispatchEvent(CamPlus.browser, this.folder);
        }
    }
    
}
