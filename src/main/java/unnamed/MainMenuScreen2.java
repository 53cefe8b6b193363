package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;

public final class MainMenuScreen2 extends EventNode implements StateListener, VisibilityListener
{
  private TimePickerView menuDialog;

  /**
   * Builds a new time picker page with softkey labels 44. super.handleEvent runs only after the
   * page is shown and registered.
   */
  public final void handleEvent(EventNode sender, Object arg)
  { menuDialog = new TimePickerView(SoftkeyScreen.getInstance().contentPanel);
    menuDialog.addListener(this);

    SoftkeyScreen.getInstance().setTitleLength(44);
    SoftkeyScreen.getInstance().showPage(menuDialog);

    menuDialog.register();

    super.handleEvent(sender, arg);
  }

  public final void dispatchEvent(EventNode sender, Object arg)
  { super.dispatchEvent(sender, arg);
  }

  /**
   * Only events from the current dialog count. Gaining focus installs softkey actions and listens
   * to the keys. Losing focus stops listening and drops the dialog, so later events from it are
   * ignored.
   */
  public final void onStateChanged(Widget sender, boolean focused)
  { if(sender != menuDialog) return;

    if(focused)
    { SoftkeyScreen.setSoftkeyActions(62, 56, -1);
      SoftkeyScreen.addSoftkeyListener(this);
    }
    else
    { SoftkeyScreen.removeSoftkeyListener(this);
      menuDialog = null;
    }
  }

  /**
   * Acts only on press. Negative goes to CamPlus.mainMenu, positive to CamPlus.captureScreen.
   */
  public final void onVisibilityChanged(Widget sender, boolean pressed)
  { if(!pressed) return;

    if(sender == SoftkeyScreen.getNegSoftkey())
    { SoftkeyScreen.getInstance().setClipBounds(new int[] { 32 });
      super.dispatchEvent(CamPlus.mainMenu, null);
    }
    else if(sender == SoftkeyScreen.getPosSoftkey())
    { SoftkeyScreen.getInstance().setClipBounds(new int[] { 33 });
      super.dispatchEvent(CamPlus.captureScreen, null);
    }
  }
}
