package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;

import java.util.Vector;

/**
 * Media details screen.
 */
public final class DetailsScreen extends EventNode implements StateListener, VisibilityListener {
    private SelectMenu menuModel = new SelectMenu(SoftkeyScreen.getSoftkeyDialogScreen().contentPanel);

    /**
     * Indices 0 to 2 fix the order of the three items within menuModel.
     */
    private MenuItem rotateButton = new MenuItem(menuModel, 0, 256, true, true, true, true);
    private MenuItem deleteButton = new MenuItem(menuModel, 1, 256, true, true, true, true);
    private MenuItem detailsButton = new MenuItem(menuModel, 2, 256, true, true, true, true);

    private PageView pager;
    private PageInfoDialog owner;

    public DetailsScreen(PageInfoDialog owner) {
        this.owner = owner;
        rotateButton.setTextId(16);
        deleteButton.setTextId(14);
        detailsButton.setTextId(12);
        rotateButton.addListener(this);
        deleteButton.addListener(this);
        detailsButton.addListener(this);
        menuModel.addListener(this);
        rotateButton.setPressed(true);
    }

    /**
     * Initiates the event handler when a request is received.
     * @param sender The EventNode that dispatched the event.
     * @param data The user data associated with the event.
     * The user data must be a reference to a PageView component.
     */
    public void handleEvent(EventNode sender, Object data) {
        // The cast fails unless data is a PageView.
        pager = (PageView)data;
        SoftkeyScreen.getSoftkeyDialogScreen().setSlideModes(CamPlus.slideFromLeft);
        SoftkeyScreen.getSoftkeyDialogScreen().showPage(menuModel);
        menuModel.register();
        super.handleEvent(sender, data);
    }

    /**
     * Closes the request and forwards an event to the message dialog.
     * @param target The EventNode the event is forwarded to.
     * @param data The user data the event was configured with.
     */
    public void dispatchEvent(EventNode target, Object data) {
        // The page is hidden on every close, including closes that forward a details dialog.
        SoftkeyScreen.getSoftkeyDialogScreen().showPage(null);
        super.dispatchEvent(target, data);
    }

    /**
     * Invoked when a widget is clicked to reveal a context menu.
     * @param caller The widget that posted the event.
     * @param started Flag set to true if the menu is visible (or false if the menu was manually dismissed).
     */
    public void onStateChanged(Widget caller, boolean started) {
        if (caller == menuModel) {
            if (started) {
                // Show the selection softkeys only while this menu is the current page.
                if (SoftkeyScreen.getSoftkeyDialogScreen().contentPanel.getCurrentPage() == menuModel) {
                    SoftkeyScreen.setSoftkeyLabels(66, 56, -1);
                }
                SoftkeyScreen.addSoftkeyListener(this);
            } else {
                SoftkeyScreen.removeSoftkeyListener(this);
            }
        }
    }

    /**
     * Invoked by the soft-key menu panel when the user clicks a direct selection soft-key.
     * @param caller The menu item widget that was pressed.
     * @param pressed Flag set to true if the item was pressed or selected (or false if it was released).
     */
    public void onActivationChanged(Widget caller, boolean pressed) {
        if (!pressed) {
            return;
        }
        if (caller == SoftkeyScreen.getNegSoftkey()) {
            dispatchEvent(null, null);
        } else if (caller == rotateButton) {
            // Rotation toggles between 0 and one other value. From 0 it becomes 3 when isPortCam()
            // is true, otherwise 1. Any non-zero value returns to 0.
            int rotateMode = pager.getRotation();
            if (rotateMode == 0) {
                if (CamPlus.isPortCam()) {
                    rotateMode = 3;
                } else {
                    rotateMode = 1;
                }
            } else {
                rotateMode = 0;
            }
            pager.setRotation(rotateMode);
            dispatchEvent(null, null);
        } else if (caller == deleteButton) {
            dispatchEvent(null, null);
            // The owner asks whether to delete the picture only after this screen has closed.
            owner.confirmDelete();
        } else if (caller == detailsButton) {
            Vector paths = pager.getPages();
            // pager.index must be a valid position in the page list, or elementAt throws.
            String path = (String)paths.elementAt(pager.index);
            // The text has the folder label, the full path, a blank line, date and time from the
            // name, a blank line, and the file size.
            String detailsText = Str.get(33) + " " + CamPlus.getFolderLabel(path);
            detailsText += "\n" + CamPlus.toFullPath(path);
            detailsText += "\n\n" + Str.get(31) + " " + CamPlus.getDateFromName(path) + " " + CamPlus.getTimeFromName(path);
            detailsText += "\n\n" + Str.get(35) + " " + CamPlus.getFileSizeText(path);
            // This uses the same argument layout as the other CamPlus.dialog calls: a format
            // pair, then integer codes, then listener slots.
            dispatchEvent(CamPlus.dialog, new Object[] {
                    new Object[] { "%s", new Object[] { detailsText } },
                    new Integer(12), new Integer(62),
                    new Integer(-1), new Integer(-1),
                    null, null, null });
        }
    }
}
