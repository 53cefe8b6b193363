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
    
    private PageNavigatorView pageView;
    private boolean nightMode;
    private String name;
    
    public final void handleEvent(final EventNode topLeftSoftkey, final Object source) {
        
        // source must be an Object[] holding the folder name at 0 and the starting page Integer at
        // 1; a null index throws on unboxing.
        final Object[] images = (Object[]) source;
        this.name = (String) images[0];
        this.pageView = new PageNavigatorView(this, SoftkeyScreen.getInstance().contentPanel,
                this.name);
        SoftkeyScreen.getInstance().showPage(this.pageView);
        this.pageView.register();
        this.pageView.addListener(this);
        final PageView pager = this.pageView.pager;
        pager.index = (Integer) images[1];
        pager.targetIndex = pager.index;
        this.pageView.detach();
        
        super.handleEvent(topLeftSoftkey, source);
        
    }
    
    public final void dispatchEvent(final EventNode topLeftSoftkey,
                                    final Object notInUse) {
        super.dispatchEvent(topLeftSoftkey,
                notInUse);
    }
    
    public final void refreshLabel() {
        final PageView pager = this.pageView.pager;
        // The position is shown one-based: index 0 of 12 pages reads 1/12.
        final String helpString = new StringBuffer(String.valueOf(
                Str.get(15))).append(
                "\n\n").append(pager.unregister() + 1).append("/").append(
                pager.getPageCount()).toString();
        super.dispatchEvent(CamPlus.dialog, new Object[]{
                new Object[]{"%s", new Object[]{helpString}},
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
        // In night mode only the first softkey action is set; the other two get -1.
        if (this.nightMode) {
            SoftkeyScreen.setSoftkeyActions(63, -1, -1);
        } else {
            SoftkeyScreen.setSoftkeyActions(64, 56, 60);
        }
    }
    
    public final void onKeyStateChanged(final KeyChangeEvent event) {
        // Ignored in night mode, like the negative and more softkeys.
        if (event.isKeyPressed(64) && !this.nightMode) {
            this.refreshLabel();
        }
    }
    
    public final void onVisibilityChanged(final Widget menu, final boolean itemSelected) {
        if (!itemSelected)
            return;
        if (menu == SoftkeyScreen.getNegSoftkey()) {
            if (!this.nightMode) {
                SoftkeyScreen.getInstance().setClipBounds(CamPlus.slideFromLeft);
                super.dispatchEvent(CamPlus.browser, this.name);
            }
        } else if (menu == SoftkeyScreen.getMoreSoftkey()) {
            if (!this.nightMode) {
                new DetailsScreen(this).handleEvent(this, this.pageView.pager);
            }
        } else if (menu == SoftkeyScreen.getPosSoftkey()) {
            // The positive softkey toggles night mode. Auto backlight follows night mode, and the
            // pager is inactive while it lasts.
            if (this.nightMode) {
                Platform.setAutoBacklight(false);
                this.pageView.setPagerActive(true);
                this.nightMode = false;
            } else {
                Platform.setAutoBacklight(true);
                this.pageView.setPagerActive(false);
                this.nightMode = true;
            }
            this.updateMenu();
        }
    }
    
    public final void onStateChanged(final Widget menu, final boolean visible) {
        if (menu == this.pageView) {
            if (visible) {
                // Key listening and softkey labels follow the navigator's visibility, added and
                // removed in pairs.
                KeyManager.addListener(this);
                SoftkeyScreen.addSoftkeyListener(this);
            } else {
                KeyManager.removeListener(this);
                SoftkeyScreen.removeSoftkeyListener(this);
            }
        }
    }
    
    public final void changed(final Widget viewPage, final Widget currentParent) {
        // Reacts only to the pager's own reparenting, as when PageView.fail detaches it.
        if (this.pageView.pager == viewPage) {
            Vector images = this.pageView.pager.detach();
            if (images.size() == 0) {
                CamPlus.deleteFolder(this.name);
            }
            // Then leaves the same way as the negative softkey.
            SoftkeyScreen.getInstance().setClipBounds(CamPlus.slideFromLeft);
            super.dispatchEvent(CamPlus.browser, this.name);
        }
    }
    
}
