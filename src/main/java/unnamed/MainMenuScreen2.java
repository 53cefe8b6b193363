/*
 * Shows a time picker page in the shared softkey screen when an event arrives. While the picker
 * has focus, this node sets the softkey labels and listens to the softkeys. A negative activation
 * slides from the left to the main menu, and a positive one slides from the right to the capture
 * screen. When the picker loses focus, the listener is removed and the picker is dropped.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.EventNode;

public final class MainMenuScreen2 extends EventNode implements StateListener, VisibilityListener
{
  private TimePickerView pickerView;

  /**
   * Builds a new time picker page with title 44. super.handleEvent runs only after the
   * page is shown and registered.
   */
  public final void handleEvent(EventNode sender, Object arg)
  { pickerView = new TimePickerView(SoftkeyScreen.getInstance().contentPanel);
    pickerView.addListener(this);

    SoftkeyScreen.getInstance().setTitleId(44);
    SoftkeyScreen.getInstance().showPage(pickerView);

    pickerView.register();

    super.handleEvent(sender, arg);
  }

  public final void dispatchEvent(EventNode target, Object arg)
  { super.dispatchEvent(target, arg);
  }

  public final void onStateChanged(Widget sender, boolean focused)
  { if(sender != pickerView) return;

    // The third label gets id -1.
    if(focused)
    { SoftkeyScreen.setSoftkeyLabels(62, 56, -1);
      SoftkeyScreen.addSoftkeyListener(this);
    }
    else
    { SoftkeyScreen.removeSoftkeyListener(this);
      // With the reference cleared, later callbacks from the old picker return at the sender
      // check.
      pickerView = null;
    }
  }

  /**
   * Acts only on activation. Negative goes to CamPlus.mainMenu, positive to CamPlus.captureScreen.
   */
  public final void onActivationChanged(Widget sender, boolean activated)
  { if(!activated) return;

    if(sender == SoftkeyScreen.getNegSoftkey())
    { SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
      super.dispatchEvent(CamPlus.mainMenu, null);
    }
    else if(sender == SoftkeyScreen.getPosSoftkey())
    { SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromRight);
      super.dispatchEvent(CamPlus.captureScreen, null);
    }
  }
}
