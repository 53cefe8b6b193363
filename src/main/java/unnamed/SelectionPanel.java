/*
 * Opens a thumbnail strip of the captured files with one entry preselected, and reports the user's
 * choice through getSelectedItem.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;

import java.util.Vector;

public final class SelectionPanel extends EventNode {
	protected ThumbnailStrip strip;
    protected Vector list;

    public final void handleEvent(EventNode sender, Object data) {
        super.handleEvent(sender, data);

        Vector files = CamPlus.listCapturedFiles();
        strip = new ThumbnailStrip(this, SoftkeyScreen.getInstance().contentPanel);

        String selection = (String)data;
        int selectionIndex = 0;
        CamPlus.sortNewestFirst(files, false);

        // A name that is absent is inserted temporarily, sorted into place and removed, and the
        // entry just before that place is chosen; e.g. if it would sort to index 2 of [a, b, x,
        // c], b at index 1 is selected. An index of -1 clamps to 0, and a null selection or empty
        // list also leaves 0.
        if (selection != null && files.size() > 0) {
            selectionIndex = StringArrays.indexOfIgnoreCase(files, selection, true);
            if (selectionIndex < 0) {
                files.addElement(selection);
                CamPlus.sortNewestFirst(files, false);
                selectionIndex = StringArrays.indexOfIgnoreCase(files, selection, true) - 1;
                files.removeElement(selection);

                if (selectionIndex < 0) {
                    selectionIndex = 0;
                }
            }
        }

        this.list = new Vector();
        for (int i = 0; i < files.size(); i++) {
            this.list.addElement(new PageView(strip, i, (String)files.elementAt(i)));
        }

        // The chosen entry starts pressed; an empty list leaves nothing pressed.
        if (this.list.size() > 0) {
            ((PageView)this.list.elementAt(selectionIndex)).setPressed(true);
        }

        SoftkeyScreen.getInstance().setTitleId(38);
        SoftkeyScreen.getInstance().showPage(strip);
        strip.register();
    }

    public final void dispatchEvent(EventNode target, Object data) {
        super.dispatchEvent(target, data);
    }

    public final PageView getSelectedItem() {
        return strip.selected;
    }
}
