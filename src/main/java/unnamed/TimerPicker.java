/*
 * Edits a time as hh:mm:ss. layout loads the stored time from ElectricBridge and centers it in the
 * host's content area between two text labels, and losing focus writes the three bytes back. Left
 * and right keys move the highlight among three two-character fields. Up and down step the
 * highlighted field, repeating through a RepeatTask that calls back onStateChanged. Digit keys
 * fill a field two digits at a time and then move on. Every change reformats timeText, which paint
 * and selectField measure, so its fixed eight-character shape keeps field offsets 0, 3 and 6
 * valid.
 */
package unnamed;

public final class TimerPicker extends ScreenWrapper implements KeyHandler, StateListener {

  public Rect layoutBounds = new Rect();
  public Rect lastBounds = new Rect();
  public TextLabel topLabel = new TextLabel();
  public TextLabel bottomLabel = new TextLabel();
  public StretchImage focusImage;
  public Rect focusRect = new Rect();
  public String timeText = "00:00:00";
  public BitmapFont font;
  public int normalColor;
  public int focusColor;
  public int textX;
  public int textY;
  public byte hours = 0;
  public byte minutes = 0;
  public byte seconds = 0;
  /**
   * Character offset in timeText of the highlighted pair: 0 for hours, 3 for minutes, 6 for
   * seconds.
   */
  public int selectedField = 3;
  public RepeatTask repeatTask = new RepeatTask(this);
  /**
   * True when the next typed digit goes into the tens place of the selected field.
   */
  private boolean firstDigit = true;


  public TimerPicker(Transition frame) {
    super(frame);
    setAttached(true);
    setFocusableFlag(true);
  }

  public final boolean setFocused(boolean focused) {
    if (!super.setFocused(focused)) return false;
    if (focused) {
      FocusManager.register(this);
    } else {
      // Leaving focus saves the edited time and cancels any pending repeat, so the field cannot
      // keep stepping afterwards.
      ElectricBridge.setTimerTime(new byte[]{hours, minutes, seconds});
      TaskScheduler.cancel(repeatTask);
      FocusManager.unregister(this);
    }
    return true;
  }

  public final void layout() {
    Rect bounds2;
    if (getResource() == null) return;

    layoutBounds.set(host.contentArea);
    setBoundsIfChanged(layoutBounds);

    // The stored time is reloaded on every layout, replacing edits not yet written back by a focus
    // loss.
    byte[] time = ElectricBridge.getTimerTime();
    hours = time[0];
    minutes = time[1];
    seconds = time[2];

    if (focusImage == null) focusImage = Theme.loadStretchImage(getResource(), "focus_round");
    font = Theme.loadFont(Theme.screenNode, "digits_big");
    bounds2 = getBounds().copyAt(0, 0);
    textY = bounds2.height() / 2;
    // Centers the whole time string horizontally; textY, half the height, is the row the digits
    // are drawn at and both labels are placed against.
    textX = (bounds2.width() - font.stringWidth(timeText)) / 2;

    // Init colors
    Container colors = getResource().findChild("color", null, null);
    normalColor = Theme.parseColor(colors.parseColorName("normal"));
    focusColor = Theme.parseColor(colors.parseColorName("foc"));

    topLabel.setFocused(true);
    topLabel.style = getResource();
    topLabel.fontStyle = "bold";
    topLabel.init();
    topLabel.color = normalColor;
    topLabel.setText(Strings.getString(71));
    topLabel.alignH = 24;
    topLabel.alignV = 21;
    // The top label ends above the digit row and the bottom label starts at textY plus maxBottom.
    bounds2.bottom = textY + font.minTop - font.maxBottom;
    topLabel.setBoundsIfChanged(bounds2);

    bottomLabel.setFocused(true);
    bottomLabel.style = getResource();
    bottomLabel.fontStyle = "bold";
    bottomLabel.init();
    bottomLabel.color = normalColor;
    bottomLabel.setText(Strings.getString(72));
    bottomLabel.alignH = 24;
    bottomLabel.alignV = 20;
    bounds2 = getBounds().copyAt(0, 0);
    bounds2.top = textY + font.maxBottom;
    bottomLabel.setBoundsIfChanged(bounds2);

    // A zero step only reformats timeText and applies the minimum-time clamp; selectField(6) then
    // starts editing at seconds and sizes the focus box.
    adjustDigit(0);
    selectField(6);
    notifyHost();
  }

  public final boolean setBoundsIfChanged(Rect rect) {
    // area is copied before the superclass changes it, so a full layout runs only when the new
    // rect does not contain the old one.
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
    topLabel.paint(frame, safe);
    bottomLabel.paint(frame, safe);

    focusImage.paint(frame, focusRect, 256);
    // Each piece is drawn at textX plus the width of the characters before it, e.g. the minutes
    // pair at textX + prefixWidth(timeText, 3); only the selected pair uses focusColor.
    int x = textX;
    int color = (selectedField == 0 ? focusColor : normalColor);
    font.drawString(timeText.substring(0, 2), frame, x, textY, color, 256);
    x = textX + font.prefixWidth(timeText, 2);
    font.drawString(timeText.substring(2, 3), frame, x, textY, normalColor, 256);
    x = textX + font.prefixWidth(timeText, 3);
    color = (selectedField == 3 ? focusColor : normalColor);
    font.drawString(timeText.substring(3, 5), frame, x, textY, color, 256);
    x = textX + font.prefixWidth(timeText, 5);
    font.drawString(timeText.substring(5, 6), frame, x, textY, normalColor, 256);
    x = textX + font.prefixWidth(timeText, 6);
    color = (selectedField == 6 ? focusColor : normalColor);
    font.drawString(timeText.substring(6, 8), frame, x, textY, color, 256);
  }

  private void adjustDigit(int delta) {
    int increment = delta;
    // Steps with wraparound: hours 0 to 99, minutes and seconds 0 to 59. Example: minutes 59 + 1
    // gives 60, which wraps to 0.
    switch (selectedField) {
      case 0:
        hours += increment;
        if (hours < 0) {
          hours = 99;
        } else if (hours > 99) {
          hours = 0;
        }
        break;
      case 3:
        minutes += increment;
        if (minutes < 0) {
          minutes = 59;
        } else if (minutes > 59) {
          minutes = 0;
        }
        break;
      case 6:
        seconds += increment;
        if (seconds < 0) {
          seconds = 59;
        } else if (seconds > 59) {
          seconds = 0;
        }
        break;
    }
    // With hours and minutes at zero, stepping down from 00:00:04 yields 3, which is pushed back
    // to 4 instead of wrapping.
    if (hours == 0 && minutes == 0 && seconds < 4) seconds = 4;
    timeText = Strings.format("%02d:%02d:%02d", new Object[]{new Integer(hours), new Integer(minutes), new Integer(seconds)});
    notifyHost();
    ScreenRoot.scheduleRepaint();
  }

  private void selectField(int index) {
    int digit;
    // Nothing can be measured before layout loads the font.
    if (font == null) return;
    this.selectedField = index;
    if (index == 0) {
      digit = 0;
    } else if (index == 3) {
      digit = 3;
    } else {
      digit = 6;
    }
    // Padding is maxBottom times a fraction over 256. Example: maxBottom 32 gives inSide 2 and
    // topBottom 6.
    int inSide = (font.maxBottom * 20) >>> 8;
    int topBottom = (font.maxBottom * 50) >>> 8;
    focusRect.left = font.prefixWidth(timeText, digit) - inSide;
    // The box spans from the first digit to the right edge of the second digit's glyph, widened by
    // inSide on both sides.
    focusRect.right = font.prefixWidth(timeText, digit + 1) + font.getGlyph(timeText.charAt(digit + 1)).offsetX + font.getGlyph(timeText.charAt(digit + 1)).width + inSide;
    focusRect.top = font.minTop - topBottom;
    focusRect.bottom = 0 + topBottom + 1;
    focusRect.offset(textX, textY);
    notifyHost();
    ScreenRoot.scheduleRepaint();
    firstDigit = true;
  }

  public final void onKey(KeyInput input) {
    // Every key event cancels the repeat, so releasing up or down, or pressing another key, stops
    // stepping.
    TaskScheduler.cancel(repeatTask);
    if (input.isPressed(4)) {
      // The return is needed: without it the next test would see 3 and move on to 0 in the same
      // press.
      if (selectedField == 6) {
        selectField(3);
        return;
      }
      if (selectedField == 3) selectField(0);
    } else if (input.isPressed(8)) {
      if (selectedField == 0) {
        selectField(3);
        return;
      }
      if (selectedField == 3) selectField(6);
    } else if (input.isPressed(1)) {
      // Up
      adjustDigit(1);
      // One immediate step; the direction is stored for onStateChanged and the first repeat comes
      // after 330 ms.
      repeatTask.payload = new Integer(1);
      TaskScheduler.reschedule(repeatTask, 330);
    } else if (input.isPressed(2)) {
      // Down
      adjustDigit(-1);
      repeatTask.payload = new Integer(-1);
      TaskScheduler.reschedule(repeatTask, 330);
    } else {
      if (input.isReleased(1) || input.isReleased(2)) return;
      if (input.isPressed(4096)) {
        enterDigit(0);
      } else if (input.isPressed(8192)) {
        enterDigit(1);
      } else if (input.isPressed(16384)) {
        enterDigit(2);
      } else if (input.isPressed(32768)) {
        enterDigit(3);
      } else if (input.isPressed(65536)) {
        enterDigit(4);
      } else if (input.isPressed(131072)) {
        enterDigit(5);
      } else if (input.isPressed(262144)) {
        enterDigit(6);
      } else if (input.isPressed(524288)) {
        enterDigit(7);
      } else if (input.isPressed(1048576)) {
        enterDigit(8);
      } else if (input.isPressed(2097152)) {
        enterDigit(9);
      }
    }
  }

  public final void onStateChanged(RepeatTask task) {
    // Only its own task steps the field, which then reschedules itself every 100 ms until
    // cancelled.
    if (repeatTask == task) {
      adjustDigit(((Integer) task.payload).intValue());
      TaskScheduler.reschedule(repeatTask, 100);
    }
  }

  private void enterDigit(int digit) {
    switch (selectedField) {
      // The first digit replaces the tens and the second the units. Example: hours 37, typing 5
      // gives 57, then typing 2 gives 52.
      case 0:
        if (firstDigit) {
          hours = (byte) (hours % 10 + digit * 10);
        } else {
          hours = (byte) ((hours / 10) * 10 + digit);
        }
        break;
      case 3:
        // A tens digit above 5 would exceed 59, so it is ignored and firstDigit stays true.
        if (digit > 5 && firstDigit) return;
        if (firstDigit) {
          minutes = (byte) (minutes % 10 + digit * 10);
        } else {
          minutes = (byte) ((minutes / 10) * 10 + digit);
        }
        break;
      case 6:
        if (digit > 5 && firstDigit) return;
        if (firstDigit) {
          seconds = (byte) (seconds % 10 + digit * 10);
        } else {
          seconds = (byte) ((seconds / 10) * 10 + digit);
        }
        break;
    }
    if (hours == 0 && minutes == 0 && seconds < 2) seconds = 2;
    timeText = Strings.format("%02d:%02d:%02d", new Object[]{new Integer(hours), new Integer(minutes), new Integer(seconds)});
    notifyHost();
    ScreenRoot.scheduleRepaint();
    // After the second digit the selection advances 0 to 3 to 6 and back to 0.
    if (!firstDigit) {
      if (selectedField == 0) {
        selectField(3);
      } else if (selectedField == 3) {
        selectField(6);
      } else if (selectedField == 6) {
        selectField(0);
      }
      firstDigit = true;
      return;
    }
    firstDigit = false;
  }
}
