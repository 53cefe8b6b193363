/*
 * Shows a paged file gallery for a title and reacts to its softkeys and focus. receive builds a
 * TimeSpinner whose FileGallery pages files with prev and next buttons, repeats through a
 * RepeatTask and shows an index/count label. It makes the spinner the main content and jumps to
 * the index passed in. The center softkey toggles alarmOn, which unpauses the gallery and detaches
 * the arrows; in that mode the menu key and the left and right softkeys are ignored. The menu key
 * opens a confirm dialog that removes the current file from the list.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class TimerScreen extends EventNode implements KeyHandler, VisibilityListener, FocusListener, ParentChangeListener {
  public TimeSpinner spinner;
  public boolean alarmOn;

  public String title;


  public final void receive(EventNode sender, Object payload) {
    // params[0] is the title used to build the gallery and params[1] an Integer starting index.
    Object[] params = (Object[]) payload;
    title = (String) params[0];

    spinner = new TimeSpinner(MainScreen.getInstance().contentPane, title);

    // Show the spinner
    MainScreen.getInstance().setContent(spinner);
    spinner.layout();
    spinner.addChild(this);

    // Both indexes are set together so that updateCounter, which reads targetIndex, matches the
    // frame shown at index.
    spinner.gallery.targetIndex = spinner.gallery.index = ((Integer) params[1]).intValue();

    spinner.updateCounter();

    super.receive(sender, payload);
  }

  public final void dispatch(EventNode dest, Object event) {
    super.dispatch(dest, event);
  }

  public final void showMenu() {
    FileGallery file = this.spinner.gallery;
    // The message is string 15, a blank line and the 1-based position; e.g. index 2 of 7 files
    // gives 3/7.
    String message = (new StringBuffer()).append(Strings.getString(15)).append("\n\n").append(file.index + 1).append("/").append(file.getFileCount()).toString();
    dispatch(ElectricBridge.confirmDialog, new Object[]{new Object[]{"%s", new Object[]{message}}, new Integer(1), new Integer(70), new Integer(61), new Integer(-1), new EventNode() {
        // The handler keeps its own gallery reference, so it does not depend on spinner, which
        // onParentChange may set to null.
        private final FileGallery gallery;

        {
          gallery = file;
        }


        public final void receive(EventNode sender, Object payload) {
          FileConnection2 connection = null;
          // The path leaves the list before the connection opens, so it stays removed even if
          // opening fails; any failure shows string 27 and leaves the overlay as it is.
          try {
            String path = (String) gallery.getFiles().elementAt(gallery.index);
            gallery.getFiles().removeElementAt(gallery.index);
            connection = FileConnection2.open(path, 3);
            if (!connection.isSupported()) throw new IOException();
          } catch (Throwable t) {
            ElectricBridge.showMessage(Strings.getString(27));
            return;
          } finally {
            // Runs on both the success and the failure path.
            if (connection != null) connection.close();
          }
          MainScreen.getOverlay().setContent((Widget) null);
        }

      }, ElectricBridge.cancelHandler, null, null, null, null, new Object()
    });
  }

  private void updateMenuIcon() {
    // Softkey values follow alarmOn; in alarm mode the second and third are -1.
    if (alarmOn) {
      MainScreen.setSoftkeyValues(63, -1, -1);
    } else {
      MainScreen.setSoftkeyValues(64, 56, 60);
    }
  }

  public final void onKey(KeyInput input) {
    if (input.isPressed(64) && !alarmOn) {
      showMenu();
    }
  }

  public final void onCaptureDone(Widget button, boolean up) {
    // Acts on release only; the left and right softkeys are ignored in alarm mode, while the
    // center softkey always toggles it.
    if (!up) return;

    if (button == MainScreen.getLeftSoftkey()) {
      if (!alarmOn) {
        MainScreen.getInstance().setContent(ElectricBridge.homeView);
        dispatch(ElectricBridge.backTarget, title);
      }
    } else if (button == MainScreen.getRightSoftkey()) {
      if (!alarmOn) {
        (new GalleryAction(this)).run(this, spinner.gallery);
      }
    } else if (button == MainScreen.getCenterSoftkey()) {
      // Toggle alarm mode
      if (alarmOn) {
        // Leaving alarm mode hides SystemControl and restores paging with attached arrows;
        // entering does the reverse, and both refresh the softkeys.
        SystemControl.setVisible((false));
        spinner.setOrientation(true);
        alarmOn = false;
      } else {
        SystemControl.setVisible((true));
        spinner.setOrientation(false);
        alarmOn = true;
      }
      updateMenuIcon();
    }
  }

  public final void onFocusChanged(Widget node, boolean focused) {
    // Only focus changes of the spinner matter.
    if (node == spinner) {
      if (focused) {
        Vector files = spinner.gallery.getFiles();
        // An empty gallery closes the screen the same way the left softkey does, after calling
        // canWrite with the title.
        if (files.size() == 0) {
          ElectricBridge.canWrite(title);
          MainScreen.getInstance().setContent(ElectricBridge.homeView);
          dispatch(ElectricBridge.backTarget, title);
        } else {
          FocusManager.register(this);
          MainScreen.setSoftkeyListener(this);
        }
        updateMenuIcon();
      } else {
        // On focus loss, key handling is dropped and this screen is passed to setFocusSoftkey.
        FocusManager.unregister(this);
        MainScreen.setFocusSoftkey(this);
      }
    }
  }

  public final void onParentChange(Widget node, Widget parent) {
    // When the spinner reports a non-null parent, it is unhighlighted and the reference is
    // dropped.
    if (node == spinner && parent != null) {
      spinner.setHighlighted(false);
      spinner = null;
    }
  }


  /**
   * Pages a FileGallery and draws an index/count label in a bottom strip, with arrow buttons
   * aligned to its sides.
   */
  public final class TimeSpinner extends ScreenWrapper implements KeyHandler, StateListener {
    public Rect layoutBounds = new Rect();
    public Rect lastBounds = new Rect();
    public BitmapFont font;
    public int labelX;
    public int labelY;
    public String label = "";
    public int color;
    public MenuItem prevButton = new MenuItem(this, 1, 512, false, true, true, false);
    public MenuItem nextButton = new MenuItem(this, 2, 512, false, true, true, false);
    public final FileGallery gallery;
    /**
     * Drives repeated paging: the first repeat comes 400 ms after a click, then every 100 ms while
     * an arrow stays armed.
     */
    private TaskCallback repeatTask = new RepeatTask(this);

    public TimeSpinner(Transition frame, String file) {
      super(frame);
      gallery = new FileGallery(this, 0, file);
      gallery.listener = this;
      setAttached(true);
      setFocusableFlag(true);
      font = Theme.loadFont(Theme.screenNode, "medium");
      prevButton.setImageName("arrow_left");
      nextButton.setImageName("arrow_right");
      prevButton.addChild(this);
      nextButton.addChild(this);
    }

    public final void updateCounter() {
      // The label is targetIndex + 1, a slash and the count. The strip width depends only on the
      // count, so it does not jump as the index changes. Example: count 25 gives "/25", three
      // zeros, and w = 2 * width("000") + 12.
      int index = gallery.targetIndex + 1;
      int count = gallery.getFileCount();
      label = (new StringBuffer()).append("/").append(count).toString();
      String zero = "";
      for (int i = 0; i < (label.length()); i++) {
        zero = (new StringBuffer()).append(zero).append("0").toString();
      }
      label = (new StringBuffer()).append(index).append(label).toString();
      int w = font.stringWidth(zero) * 2 + 12;
      int h;
      Rect bounds;
      Rect buttonBounds;
      Rect bounds2 = getBounds().copyAt(0, 0);
      h = nextButton.getHeight();
      // Strip height is the larger of the button height and -minTop.
      if (-font.minTop > h) h = -font.minTop;
      bounds = getBounds();
      bounds.top = bounds.bottom - h + 1;
      bounds.setWidth(w);
      Decorator.alignTo(bounds2, bounds, new int[]{21, 24});
      // The label is centered in the strip, with its y set to the strip top minus minTop.
      labelX = bounds.left + (bounds.width() - font.stringWidth(label)) / 2;
      labelY = bounds.top - font.minTop;
      buttonBounds = prevButton.getBounds();
      Decorator.alignTo(bounds, buttonBounds, new int[]{32, 21});
      prevButton.setBoundsIfChanged(buttonBounds);
      buttonBounds = nextButton.getBounds();
      Decorator.alignTo(bounds, buttonBounds, new int[]{33, 21});
      nextButton.setBoundsIfChanged(buttonBounds);
      Decorator.alignTo(bounds, buttonBounds, new int[]{24, 25});
      notifyHost();
      ScreenRoot.scheduleRepaint();
    }

    public final void setOrientation(boolean normal) {
      // setPaused(normal) pauses the gallery when normal is true; it returns early when paused
      // already equals normal.
      if (gallery.paused == normal) return;
      gallery.setPaused(normal, 0);
      // Disarming on leaving normal mode stops a held arrow from paging on.
      if (!normal) {
        prevButton.setArmed(false);
        nextButton.setArmed(false);
      }
      prevButton.setAttached(normal);
      nextButton.setAttached(normal);
    }

    public final boolean setHighlighted(boolean highlighted) {
      if (!super.setHighlighted(highlighted)) return false;
      if (highlighted) {
        gallery.setHighlighted(true);
      } else {
        gallery.setHighlighted(false);
      }
      return true;
    }

    public final boolean setFocused(boolean focused) {
      // canChangeFocus gates all side effects, and the superclass update runs after them.
      if (!canChangeFocus(focused)) return false;
      if (focused) {
        setHighlighted(true);
        gallery.showFrame(gallery.index, 0);
        FocusManager.register(this);
        prevButton.setAttached(true);
        nextButton.setAttached(true);
      } else {
        // Losing focus pauses the gallery, disarms the arrows and cancels repeated paging.
        gallery.setPaused(true, 0);
        prevButton.setArmed(false);
        nextButton.setArmed(false);
        TaskScheduler.cancel(repeatTask);
        FocusManager.unregister(this);
      }
      return super.setFocused(focused);
    }

    public final void layout() {
      if (getResource() == null) return;
      Rect bounds;
      layoutBounds.set(host.contentArea);
      setBoundsIfChanged(layoutBounds);
      prevButton.layout();
      nextButton.layout();

      int h = nextButton.getHeight();
      if (-font.minTop > h) h = -font.minTop;
      bounds = getBounds().copyAt(0, 0);
      // The gallery gets the full area minus a bottom strip of h * 10 / 7; e.g. h 21 reserves 30
      // pixels.
      bounds.bottom -= h * 10 / 7;
      gallery.setBoundsIfChanged(bounds);
      gallery.layout();
      color = Theme.parseColor(getResource().findChild("color", null, null).parseColorName("normal"));
      notifyHost();
      super.layout();
    }

    public final boolean setBoundsIfChanged(Rect rect) {
      Rect old = area.copy();
      if (!super.setBoundsIfChanged(rect)) return false;
      if (!rect.contains(old)) {
        lastBounds.copyFrom(rect);
        layout();
      }
      return true;
    }

    public final void relayout() {
      layoutIn(area.getSize());
    }

    public final void paint(PaintContext frame, boolean safe) {
      font.drawString(label, frame, labelX, labelY, color, 256);
    }

    public final void onKey(KeyInput input) {
      // Keys do nothing while the previous arrow is disabled; presses arm an arrow, and releases
      // cancel repeated paging and disarm it.
      if (!prevButton.enabled) return;
      if (input.isPressEvent()) {
        if (input.isPressed(4)) {
          prevButton.setArmed(true);
        } else if (input.isPressed(8)) {
          nextButton.setArmed(true);
        }
      } else if (input.isReleaseEvent()) {
        TaskScheduler.cancel(repeatTask);
        if (input.isReleased(4)) {
          prevButton.setArmed(false);
        } else if (input.isReleased(8)) {
          nextButton.setArmed(false);
        }
      }
    }

    public final void onClick(Widget button, boolean up) {
      // On release, steps targetIndex by one, refreshes the counter and starts repeating after 400
      // ms.
      if (!up) return;
      if (button == prevButton) {
        gallery.showFrame(gallery.targetIndex - 1, 0);
        updateCounter();
        TaskScheduler.schedule(repeatTask, 400);
      } else if (button == nextButton) {
        gallery.showFrame(gallery.targetIndex + 1, 0);
        updateCounter();
        TaskScheduler.schedule(repeatTask, 400);
      }
    }

    public final void onStateChanged(RepeatTask task) {
      // Repeats only for its own task and only while an arrow is armed; once neither is armed,
      // nothing is rescheduled and the cycle ends.
      if (task != repeatTask) return;
      if (prevButton.armed) {
        gallery.showFrame(gallery.targetIndex - 1, 0);
        updateCounter();
        TaskScheduler.schedule(repeatTask, 100);
      } else if (nextButton.armed) {
        gallery.showFrame(gallery.targetIndex + 1, 0);
        updateCounter();
        TaskScheduler.schedule(repeatTask, 100);
      }
    }

    public final void onContentChanged(Object child) {
      // Refreshes the counter when the gallery reports a change, such as a new file count.
      if (child == gallery) {
        updateCounter();
      }
    }


  }
}
