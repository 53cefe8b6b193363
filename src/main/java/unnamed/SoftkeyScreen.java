/*
 * Runs the app's single screen: a sliding panel built from theme dialogs, with a large dialog
 * panel, an optional softkey dialog panel and three style-512 softkeys (pos, neg, more) in the
 * footer. Key events hover and activate the softkeys directly. Pointer presses hover the key whose
 * hit rectangle is touched, and the release activates it. Each key's hit rectangle is computed
 * when that key's panel loads. changed() decides which dialog layer stays pressed, based on the
 * layers' stacking order in the main panel.
 */
package unnamed;

import com.pelbelor.pia.EventDispatcher;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.PointerListener;

public final class SoftkeyScreen extends SlidingPanel implements PairListener, KeyListener, PointerListener
{
  private MenuItem[] softkeys;
  private Rect[]     softkeyBounds;

  private static SlidingPanel dialogScreen;
  private static SlidingPanel softkeyDialogScreen;
  private static SoftkeyScreen self = new SoftkeyScreen();
  private Widget             touchedSoftkey;

  private SoftkeyScreen()
  { super(ThemeLoader.getDialog("screen"));

    // Set before the remaining setup, so getInstance already returns this object while
    // construction is still running.
    self = this;

    dialogScreen = new SlidingPanel(ThemeLoader.getDialog("dialog_big"));

    XmlElement softkeyNode = ThemeLoader.getDialog("dialog_softkey");
    // Stays null when the theme lacks "dialog_softkey", so each later use checks for null.
    if(softkeyNode != null) softkeyDialogScreen = new SlidingPanel(softkeyNode);

    dialogScreen      .setSlideModes(new int[] { 31 });
    dialogScreen      .contentPanel.setSlideModes(new int[] { 33 });

    // Positions 0, 1 and 2 are pos, neg and more, matching the containers set below.
    softkeys      = new MenuItem[] { new MenuItem(footerPanel, 0, 512, true, true, true, false),
                                     new MenuItem(footerPanel, 1, 512, true, true, true, false),
                                     new MenuItem(footerPanel, 2, 512, true, true, true, false) };

    softkeyBounds = new Rect[] { new Rect(), new Rect(), new Rect() };

    XmlElement softkeyNodes = footerPanel.getContainer().childNamed("softkeys");

    softkeys[0]   .setContainer(softkeyNodes .childNamed("pos"));
    softkeys[1]   .setContainer(softkeyNodes .childNamed("neg"));
    softkeys[2]   .setContainer(softkeyNodes .childNamed("more"));

    softkeys[0]   .addListener(this);
    softkeys[1]   .addListener(this);
    softkeys[2]   .addListener(this);

    GameCanvas           .setScreen(mainPanel);
    dialogScreen .contentPanel.addListener(this);

    mainPanel            .setClickable(true);
    mainPanel            .setPressed(true);

    contentPanel         .setSlideModes(new int[] { 33 });

    self       .mainPanel.register();

    footerPanel          .setClickable(true);
    footerPanel          .setPressed(true);

    KeyManager           .addListener(this);
    EventDispatcher      .addListener(this);
  }

  public static SoftkeyScreen getInstance()
  { return self;
  }

  public final void setFooterEnabled(boolean enabled)
  { super.setFooterEnabled(enabled);

    // Guards calls made before the softkeys array is assigned.
    if(softkeys == null) return;

    for(int i = 0; i < softkeys.length; i++)
      softkeys[i].setVisible(enabled);
  }

  public final void setSlideModes(int[] slideModes)
  { contentPanel.setSlideModes(slideModes);
  }

  public final void showPage(Widget panel)
  { super.setSlideModes(null);

    if(panel == null)
    { contentPanel.transitionTo(null);
      return;
    }

    super.showPage(panel);
  }

  public static SlidingPanel getDialogScreen()
  { return dialogScreen;
  }

  public static SlidingPanel getSoftkeyDialogScreen()
  { return softkeyDialogScreen;
  }

  public final void onPanelLoaded(Widget loadedPanel)
  { super.onPanelLoaded(loadedPanel);

    if(loadedPanel == mainPanel)
    { dialogScreen.mainPanel.register();

      if(softkeyDialogScreen != null)
        softkeyDialogScreen.mainPanel.register();
    }
    else if(loadedPanel == footerPanel)
    { softkeys[0]    .register();
      softkeys[1]    .register();
      softkeys[2]    .register();
    }
    else if(loadedPanel == softkeys[2] || loadedPanel == softkeys[0] || loadedPanel == softkeys[1])
    { XmlElement softkeyNodes = footerPanel.container.childNamed("softkeys");
      Rect softkeyArea = ThemeLoader.getRectangle(softkeyNodes, "bounds");

      if(loadedPanel == softkeys[2])
      { Rect keyBounds = softkeys[2]       .getBounds();

        SizeConstraint.applyMode(softkeyArea, keyBounds, 25);
        SizeConstraint.applyMode(softkeyArea, keyBounds, 22);

        softkeys[2]      .setBounds(keyBounds);
        softkeys[2]      .accumulateOffset(keyBounds);
        RectUtils           .inflateRect(keyBounds, 6, 4);

        softkeyBounds[2] .copyFrom(keyBounds);
      }
      else if(loadedPanel == softkeys[0])
      { Rect keyBounds = softkeys[0]       .getBounds();

        SizeConstraint.applyMode(softkeyArea, keyBounds, 25);
        SizeConstraint.applyMode(softkeyArea, keyBounds, 24);

        softkeys[0]      .setBounds(keyBounds);
        softkeys[0]      .accumulateOffset(keyBounds);
        RectUtils           .inflateRect(keyBounds, 6, 4);

        softkeyBounds[0] .copyFrom(keyBounds);
      }
      else if(loadedPanel == softkeys[1])
      { Rect keyBounds = softkeys[1]       .getBounds();

        SizeConstraint.applyMode(softkeyArea, keyBounds, 25);
        SizeConstraint.applyMode(softkeyArea, keyBounds, 23);

        softkeys[1]      .setBounds(keyBounds);
        softkeys[1]      .accumulateOffset(keyBounds);
        RectUtils           .inflateRect(keyBounds, 6, 4);

        softkeyBounds[1] .copyFrom(keyBounds);
      }
    }
  }

  public static void addSoftkeyListener(Object source)
  { ComponentUtils.addListenerToAll(self.softkeys, source);
  }

  /**
   * Removes the listener from each of the three softkeys.
   */
  public static void removeSoftkeyListener(Object source)
  { for(int i = 0; i < self.softkeys.length; i++)
      self.softkeys[i].removeListener(source);
  }

  /**
   * Clears hover on all keys, then labels each key with the text of its string id.
   */
  public static void setSoftkeyLabels(int posTextId, int negTextId, int moreTextId)
  { self.softkeys[0].setHovered(false);
    self.softkeys[1].setHovered(false);
    self.softkeys[2].setHovered(false);

    self.softkeys[0].setTextId(posTextId);
    self.softkeys[1].setTextId(negTextId);
    self.softkeys[2].setTextId(moreTextId);
  }

  public static MenuItem getPosSoftkey()
  { return self.softkeys[0];
  }

  public static MenuItem getNegSoftkey()
  { return self.softkeys[1];
  }

  public static MenuItem getMoreSoftkey()
  { return self.softkeys[2];
  }

  public final void changed(Widget focusedWidget, Widget lostFocusWidget)
  { if(focusedWidget == dialogScreen.mainPanel || (softkeyDialogScreen != null && focusedWidget == softkeyDialogScreen.mainPanel))
    { if(lostFocusWidget != null) focusedWidget.setPressed(false);
      else mainPanel.setPressed(false);

      int posDialog = mainPanel.indexOf(dialogScreen.mainPanel);
      int posSoftkey = -1;

      if(softkeyDialogScreen != null)
        posSoftkey = mainPanel.indexOf(softkeyDialogScreen.mainPanel);

      // The layer with the higher index in mainPanel is pressed and the other released. With no
      // softkey dialog, posSoftkey is -1, so a dialog at index 0 or above wins. The indexes can be
      // equal only when both are -1.
      if(posDialog > posSoftkey)
      { if(softkeyDialogScreen != null)
          softkeyDialogScreen.mainPanel.setPressed(false);

        dialogScreen.mainPanel.setPressed(true);
      }
      else if(posSoftkey > posDialog)
      { dialogScreen.mainPanel.setPressed(false);

        if(softkeyDialogScreen != null)
        { softkeyDialogScreen.mainPanel.setPressed(true);
        }
      }
      else if(lostFocusWidget != null) mainPanel.setPressed(true);
    }
  }

  /**
   * Key 16 drives pos, 256 and 32 drive neg, 128 drives more. A press hovers the key and marks it
   * activated; a release clears the hover.
   */
  public final void onKeyStateChanged(KeyChangeEvent e)
  { if(e.isKeyPressed(16))
    { softkeys[0].setHovered(true);
      softkeys[0].setActivated(true);
    }
    else if(e.isKeyReleased(16))
      softkeys[0].setHovered(false);

    if(e.isKeyPressed(256))
    { softkeys[1].setHovered(true);
      softkeys[1].setActivated(true);
    }
    else if(e.isKeyReleased(256))
      softkeys[1].setHovered(false);

    if(e.isKeyPressed(128))
    { softkeys[2].setHovered(true);
      softkeys[2].setActivated(true);
    }
    else if(e.isKeyReleased(128))
      softkeys[2].setHovered(false);

    if(e.isKeyPressed(32))
    { softkeys[1].setHovered(true);
      softkeys[1].setActivated(true);
    }
    else if(e.isKeyReleased(32))
      softkeys[1].setHovered(false);
  }

  /**
   * Dragging is handled as a press, so the hover follows the pointer.
   */
  public final void onDrag(int x, int y)
  { onPress(x, y);
  }

  /**
   * When hit rectangles overlap, pos is tested first, then neg, then more.
   */
  public final void onPress(int x, int y)
  { MenuItem label = softkeyBounds[0].contains(x, y) ? softkeys[0] : softkeyBounds[1].contains(x, y) ? softkeys[1] : softkeyBounds[2].contains(x, y) ? softkeys[2] : null;

    // A touch outside every key clears the hover, so the next release activates nothing.
    if(label == null)
    { if(touchedSoftkey != null)
      { touchedSoftkey.setHovered(false);
        touchedSoftkey = null;
      }

      return;
    }

    // Touching the key that is already hovered changes nothing.
    if(label != touchedSoftkey)
    { if(touchedSoftkey != null) touchedSoftkey.setHovered(false);

      touchedSoftkey = label;
      touchedSoftkey.setHovered(true);
    }
  }

  /**
   * The key last hovered is activated wherever the release happens.
   */
  public final void onRelease(int x, int y)
  { if(touchedSoftkey != null)
    { touchedSoftkey.setHovered(false);
      touchedSoftkey.setActivated(true);

      touchedSoftkey = null;
    }
  }
}
