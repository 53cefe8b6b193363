/*
 * Builds a four-item option menu for the selected folder on the softkey dialog screen and runs the
 * chosen action. handleEvent makes sure one item is pressed, then shows and registers the menu
 * page. dispatchEvent hides that page before forwarding, and every action below leaves through it.
 * While the menu is pressed, this screen listens to the softkeys: the negative softkey closes the
 * menu, More opens a dialog for the pressed item, and activating an item starts a
 * ThumbnailBuilder, a delete through FileBrowserScreen or a details dialog.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.NodeListener;

public final class CameraScreen extends EventNode implements StateListener, VisibilityListener, NodeListener
{

    /**
     * The items take positions 0 to 3 in the menu with the same flags. Each item and the menu
     * report back to this screen, so onStateChanged and onActivationChanged see changes to both.
     */
    public CameraScreen()
    {
        model = new SelectMenu(SoftkeyScreen.getSoftkeyDialogScreen().contentPanel);
        gifItem = new MenuItem(model, 0, 256, true, true, true, true);
        deleteItem = new MenuItem(model, 1, 256, true, true, true, true);
        deleteAllItem = new MenuItem(model, 2, 256, true, true, true, true);
        detailsItem = new MenuItem(model, 3, 256, true, true, true, true);
        gifItem.setTextId(7);
        deleteItem.setTextId(1);
        deleteAllItem.setTextId(2);
        detailsItem.setTextId(12);
        gifItem.addListener(this);
        deleteItem.addListener(this);
        deleteAllItem.addListener(this);
        detailsItem.addListener(this);
        model.addListener(this);
    }


    /**
     * Runs when the screen is entered. The page is shown and the menu registered before the event
     * goes on to the superclass.
     */
    public final void handleEvent(EventNode sender, Object data)
    {
        // Makes sure one item is pressed whenever the page is shown, defaulting to the GIF item.
        if(!gifItem.isPressed() && !deleteItem.isPressed() && !deleteAllItem.isPressed() && !detailsItem.isPressed())
            gifItem.setPressed(true);
        SoftkeyScreen.getSoftkeyDialogScreen().showPage(model);
        model.register();
        super.handleEvent(sender, data);
    }

    public final void dispatchEvent(EventNode target, Object data)
    {
        // Every exit from the menu goes through this call, including each item action below, so
        // the page is hidden before the target takes over.
        SoftkeyScreen.getSoftkeyDialogScreen().showPage(null);
        super.dispatchEvent(target, data);
    }

    public final void onStateChanged(Widget source, boolean pressed)
    {
        // Softkey events reach this screen only while the menu itself is pressed; releasing the
        // menu removes the listener again.
        if(source == model)
            if(pressed)
                SoftkeyScreen.addSoftkeyListener(this);
            else
                SoftkeyScreen.removeSoftkeyListener(this);
        // The details item gets no third softkey action (-1), which matches the More branch below
        // having no details case.
        if(gifItem.isPressed() || deleteItem.isPressed() || deleteAllItem.isPressed())
            SoftkeyScreen.setSoftkeyLabels(66, 56, 58);
        else
        if(detailsItem.isPressed())
            SoftkeyScreen.setSoftkeyLabels(66, 56, -1);
    }

    public final void onActivationChanged(Widget source, boolean pressed)
    {
        // Only presses act; an event with pressed false is ignored.
        if(!pressed)
            return;
        if(source == SoftkeyScreen.getNegSoftkey())
        {
            dispatchEvent(null, null);
        } else
        {
            if(source == SoftkeyScreen.getMoreSoftkey())
            {
                int startLabel = -1;
                // The GIF item shows its own dialog built around the app folder. startLabel
                // stays -1, so the shared dialog below is skipped.
                if(gifItem.isPressed())
                    CamPlus.dialog.handleEvent(null, new Object[] {
                        new Object[] {
                            "%i%s%i", new Object[] {
                                new Integer(9), (new StringBuffer()).append(CamPlus.getAppFolder()).append("\n\n").toString(), new Integer(10)
                            }
                        }, new Integer(19), new Integer(62), new Integer(-1), new Integer(-1), null, null, null
                    });
                else
                if(deleteItem.isPressed())
                    startLabel = 5;
                else
                if(deleteAllItem.isPressed())
                    startLabel = 3;
                // Only the delete and delete-all items reach this dialog, with 5 or 3 as its first
                // entry.
                if(startLabel >= 0)
                {
                    CamPlus.dialog.handleEvent(null, new Object[] {
                        new Integer(startLabel), new Integer(19), new Integer(62), new Integer(-1), new Integer(-1), null, null, null
                    });
                    return;
                }
            } else
            if(source == gifItem)
            {
                // When memory-stick saving is on and there is a single root, the dialog comes
                // first and is handed the ThumbnailBuilder, CamPlus.closeDialog and the folder
                // path. Registering as its listener lets onNodeEvent react when the dialog hands
                // over. Otherwise the builder gets the path at once.
                if(CamPlus.isSaveMs() && !CamPlus.hasMultipleRoots())
                {
                    CamPlus.dialog.setListener(this);
                    dispatchEvent(CamPlus.dialog, new Object[] {
                        new Integer(46), new Integer(21), new Integer(62), new Integer(56), new Integer(-1), new ThumbnailBuilder(), CamPlus.closeDialog, null, CamPlus.browser.getSelectedItem().path, null, null, new Object()
                    });
                } else
                {
                    dispatchEvent(new ThumbnailBuilder(), CamPlus.browser.getSelectedItem().path);
                }
                return;
            }
            if(source == deleteItem)
            {
                String question = CamPlus.buildFolderDeleteQuestion(CamPlus.browser.getSelectedItem());
                // Passes the selected folder and 1 along with the question; delete-all below
                // passes null and 2 instead.
                dispatchEvent(new FileBrowserScreen(), new Object[] {
                    CamPlus.browser.getSelectedItem(), new Integer(1), new Object[] {
                        "%s", new Object[] {
                            question
                        }
                    }, null, null
                });
            } else
            if(source == deleteAllItem)
            {
                String question = Str.get(4);
                dispatchEvent(new FileBrowserScreen(), new Object[] {
                    null, new Integer(2), new Object[] {
                        "%s", new Object[] {
                            question
                        }
                    }, null, null
                });
            } else
            if(source == detailsItem)
            {
                PageView folder = CamPlus.browser.getSelectedItem();
                String path = folder.path;
                // Each detail is a label string followed by its value: the folder label, full
                // path, page count, date and time taken from the name, and size.
                String detailsText = Str.get(33) + " " + CamPlus.getFolderLabel(path);
                detailsText += "\n" + CamPlus.toFullPath(path);
                detailsText += "\n\n" + Str.get(32) + " " + folder.getPageCount();
                detailsText += "\n\n" + Str.get(31) + " " + CamPlus.getDateFromName(path) + " " + CamPlus.getTimeFromName(path);
                detailsText += "\n\n" + Str.get(35) + " " + CamPlus.getFileSizeText(path);
                dispatchEvent(CamPlus.dialog, new Object[] {
                    new Object[] {
                        "%s", new Object[] {
                            detailsText
                        }
                    }, new Integer(12), new Integer(62), new Integer(-1), new Integer(-1), null, null, null
                });
            }
        }
    }

    public final void onNodeEvent(EventNode sender, EventNode target)
    {
        // Runs when the dialog hands over to a ThumbnailBuilder. It switches to the phone command,
        // turns off memory-stick saving and detaches the listener, so it acts once for each
        // registration made in onActivationChanged.
        if(sender == CamPlus.dialog && ThumbnailBuilder.class.isInstance(target))
        {
            SoftkeyScreen.getDialogScreen().contentPanel.setSlideModes(CamPlus.slideFromLeft);
            System.out.println("temp to phone");
            CamPlus.memstickSaveDisabled = true;
            CamPlus.dialog.setListener(null);
        }
    }

    private SelectMenu model;
    private MenuItem gifItem;
    private MenuItem deleteItem;
    private MenuItem deleteAllItem;
    private MenuItem detailsItem;
}
