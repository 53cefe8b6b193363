/*
 * Builds a TimerPicker menu in the softkey screen's content box when an event arrives and installs
 * it as the screen content with a title. While that menu has focus, this object registers for
 * softkey text and maps the two softkeys to navigation. The negative softkey sets a path and
 * dispatches to the camera settings node, and the positive one does the same for the view settings
 * node.
 */
package unnamed;

public final class MenuScreen extends EventNode implements VisibilityListener, FocusListener
{
    public TimerPicker menu;

    public MenuScreen()
    {
    }

    @Override
    public final void receive(EventNode sender, Object data)
    {
        // The picker is attached to the shared screen's content box, and this object is added as
        // its child so it receives the picker's events.
        menu = new TimerPicker(SoftkeyScreen.getInstance().contentBox);
        menu.addChild(this);
        SoftkeyScreen.getInstance().setTitle(44);
        SoftkeyScreen.getInstance().setContent(menu);
        menu.destroy();
        super.receive(sender, data);
    }

    @Override
    public final void dispatch(EventNode target, Object data)
    {
        super.dispatch(target, data);
    }

    @Override
    public final void onFocusChanged(Widget widget, boolean focused)
    {
        if (widget == menu)
        {
            if (focused)
            {
                SoftkeyScreen.setSoftkeyValues(62, 56, -1);
                SoftkeyScreen.setSoftkeyText(this);
            }
            else
            {
                SoftkeyScreen.clearSoftkeyText(this);
                // Dropping the reference means later focus events from the old picker no longer
                // match this check.
                menu = null;
            }
        }
    }

    @Override
    public final void onSoftkeyPressed(Widget softkey, boolean pressed)
    {
        // Only the press acts; a release returns at once, so one tap triggers one navigation.
        if (!pressed)
        {
            return;
        }
        if (softkey == SoftkeyScreen.getNegativeSoftkey())
        {
            SoftkeyScreen.getInstance().setPath(new int[]{32});
            dispatch(ElectricBridge.cameraSettings, null);
        }
        else if (softkey == SoftkeyScreen.getPositiveSoftkey())
        {
            SoftkeyScreen.getInstance().setPath(new int[]{33});
            dispatch(ElectricBridge.viewSettings, null);
        }
    }
}
