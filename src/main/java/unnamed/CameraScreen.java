package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.NodeListener;

/**
 * A four-item menu page on the softkey screen; the More and select actions depend on which item is
 * pressed.
 */
public final class CameraScreen extends EventNode implements StateListener, VisibilityListener, NodeListener
{

    public CameraScreen()
    {
        model = new SelectMenu(SoftkeyScreen.getSoftkeyScreen().contentPanel);
        pictureItem = new MenuItem(model, 0, 256, true, true, true, true);
        cameraItem = new MenuItem(model, 1, 256, true, true, true, true);
        shootItem = new MenuItem(model, 2, 256, true, true, true, true);
        videoItem = new MenuItem(model, 3, 256, true, true, true, true);
        pictureItem.setIntValue(7);
        cameraItem.setIntValue(1);
        shootItem.setIntValue(2);
        videoItem.setIntValue(12);
        pictureItem.addListener(this);
        cameraItem.addListener(this);
        shootItem.addListener(this);
        videoItem.addListener(this);
        model.addListener(this);
    }


    public final void handleEvent(EventNode eventnode, Object obj)
    {
        // Makes sure one item is pressed whenever the page is shown, defaulting to the picture
        // item.
        if(!pictureItem.isPressed() && !cameraItem.isPressed() && !shootItem.isPressed() && !videoItem.isPressed())
            pictureItem.setPressed(true);
        SoftkeyScreen.getSoftkeyScreen().showPage(model);
        model.register();
        super.handleEvent(eventnode, obj);
    }

    public final void dispatchEvent(EventNode eventnode, Object obj)
    {
        // Clears the softkey page before the event moves on, so the menu is not left showing.
        SoftkeyScreen.getSoftkeyScreen().showPage((Widget)null);
        super.dispatchEvent(eventnode, obj);
    }

    public final void onStateChanged(Widget widget, boolean flag)
    {
        if(widget == model)
            if(flag)
                SoftkeyScreen.addSoftkeyListener(this);
            else
                SoftkeyScreen.removeSoftkeyListener(this);
        // The video item gets no third softkey action (-1), which matches the More branch below
        // having no video case.
        if(pictureItem.isPressed() || cameraItem.isPressed() || shootItem.isPressed())
            SoftkeyScreen.setSoftkeyActions(66, 56, 58);
        else
        if(videoItem.isPressed())
            SoftkeyScreen.setSoftkeyActions(66, 56, -1);
    }

    public final void onVisibilityChanged(Widget widget, boolean flag)
    {
        // Only the true transition of the command is handled.
        if(!flag)
            return;
        if(widget == SoftkeyScreen.getNegSoftkey())
        {
            dispatchEvent(null, null);
        } else
        {
            if(widget == SoftkeyScreen.getMoreSoftkey())
            {
                int startLabel = -1;
                // The picture item shows its own dialog built around the app folder. startLabel
                // stays -1, so the shared dialog below is skipped.
                if(pictureItem.isPressed())
                    CamPlus.dialog.handleEvent(null, new Object[] {
                        new Object[] {
                            "%i%s%i", new Object[] {
                                new Integer(9), (new StringBuffer()).append(CamPlus.getAppFolder()).append("\n\n").toString(), new Integer(10)
                            }
                        }, new Integer(19), new Integer(62), new Integer(-1), new Integer(-1), null, null, null
                    });
                else
                if(cameraItem.isPressed())
                    startLabel = 5;
                else
                if(shootItem.isPressed())
                    startLabel = 3;
                if(startLabel >= 0)
                {
                    CamPlus.dialog.handleEvent(null, new Object[] {
                        new Integer(startLabel), new Integer(19), new Integer(62), new Integer(-1), new Integer(-1), null, null, null
                    });
                    return;
                }
            } else
            if(widget == pictureItem)
            {
                // When saving to the memory stick with a single root, a dialog comes first and
                // this screen listens for its follow-up. Otherwise the thumbnail builder gets the
                // path directly.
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
            if(widget == cameraItem)
            {
                String s = CamPlus.buildFolderDeleteQuestion(CamPlus.browser.getSelectedItem());
                dispatchEvent(new FileBrowserScreen(), new Object[] {
                    CamPlus.browser.getSelectedItem(), new Integer(1), new Object[] {
                        "%s", new Object[] {
                            s
                        }
                    }, null, null
                });
            } else
            if(widget == shootItem)
            {
                String s1 = Str.get(4);
                dispatchEvent(new FileBrowserScreen(), new Object[] {
                    null, new Integer(2), new Object[] {
                        "%s", new Object[] {
                            s1
                        }
                    }, null, null
                });
            } else
            if(widget == videoItem)
            {
                PageView f = CamPlus.browser.getSelectedItem();
                String s2 = f.path;
                // Details text: folder, full path, page count, date and time read from the file
                // name, and size, separated by blank lines.
                String s3 = (new StringBuffer()).append(Str.get(33)).append(" ").append(CamPlus.getFolderLabel(s2)).toString();
                s3 = (new StringBuffer()).append(s3).append("\n").append(CamPlus.toFullPath(s2)).toString();
                s3 = (new StringBuffer()).append(s3).append("\n\n").append(Str.get(32)).append(" ").append(f.getPageCount()).toString();
                s3 = (new StringBuffer()).append(s3).append("\n\n").append(Str.get(31)).append(" ").append(CamPlus.getDateFromName(s2)).append(" ").append(CamPlus.getTimeFromName(s2)).toString();
                s3 = (new StringBuffer()).append(s3).append("\n\n").append(Str.get(35)).append(" ").append(CamPlus.getFileSizeText(s2)).toString();
                dispatchEvent(CamPlus.dialog, new Object[] {
                    new Object[] {
                        "%s", new Object[] {
                            s3
                        }
                    }, new Integer(12), new Integer(62), new Integer(-1), new Integer(-1), null, null, null
                });
            }
        }
    }

    public final void onNodeEvent(EventNode eventnode, EventNode eventnode1)
    {
        // Runs when the dialog hands over to a ThumbnailBuilder. It switches to the phone command,
        // turns off memory-stick saving and detaches the listener, so it acts once for each
        // registration made in onCommandInvoked.
        if(eventnode == CamPlus.dialog && ThumbnailBuilder.class.isInstance(eventnode1))
        {
            SoftkeyScreen.getDialogScreen().contentPanel.setSelection(CamPlus.slideFromLeft);
            System.out.println("temp to phone");
            CamPlus.memstickSaveDisabled = true;
            CamPlus.dialog.setListener(null);
        }
    }

    private SelectMenu model;
    private MenuItem pictureItem;
    private MenuItem cameraItem;
    private MenuItem shootItem;
    private MenuItem videoItem;
}
