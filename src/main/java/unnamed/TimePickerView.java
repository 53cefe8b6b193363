/*
 * Edits a timer duration of hours, minutes and seconds, shown as large digits in the form HH:MM:SS
 * with one field focused at a time. register loads the stored time through CamPlus and lays out
 * two labels, the digits and the focus frame, and releasing the pressed state saves the time back.
 * While pressed, key events move focus, step the focused field with auto-repeat, or type its two
 * digits and then advance. adjustField and enterDigit both keep the time from reaching 00:00:00
 * and reformat timeText for paint.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.TimerListener;

public final class TimePickerView extends ScreenEvent implements KeyListener, TimerListener {
  private Rect pageBounds = new Rect();
  private Rect layoutSize = new Rect();
  private TextStyle hourText = new TextStyle();
  private TextStyle minuteText = new TextStyle();
  private ImageBorders focusFrame;
  private Rect cursorBounds = new Rect();
  private String timeTemplate = "00:00:00";
  private String timeText = timeTemplate;
  private BitmapFont digitFont;
  private int normalColor;
  private int focusColor;
  private int textLeft;
  private int textTop;
  private byte hours = 0;
  private byte minutes = 0;
  private byte seconds = 0;
  /**
   * Character offset of the focused field in "00:00:00": 0 for hours, 3 for minutes, 6 for
   * seconds.
   */
  private int cursorField = 3;
  /**
   * Its tag holds the step, +1 or -1, that onTimerFired repeats.
   */
  private BacklightTimer repeatTimer = new BacklightTimer(this);
  /**
   * True when the next typed digit replaces the tens digit of the focused field.
   */
  private boolean tensDigitPending = true;

  public TimePickerView(final ViewTransition transition) {
    super(transition);
    setVisible(true);
    setClickable(true);
  }

  public final boolean setPressed(boolean pressed) {
    if (!super.setPressed(pressed)) {
      return false;
    }
    
    if (pressed) {
      KeyManager.addListener(this);
    } else {
      CamPlus.saveTimerTime(new byte[] { hours, minutes, seconds });
      Scheduler.cancelTask(repeatTimer);
      KeyManager.removeListener(this);
    }
    
    return true;
  }

  public final void register() {
    if (getContainer() == null) return;

    pageBounds.copyFrom(this.target.getMargin());
    setBounds(pageBounds);

    // Loading here overwrites any edits not yet saved by a release of the pressed state.
    final byte[] time = CamPlus.loadTimerTime();
    hours = time[0];
    minutes = time[1];
    seconds = time[2];

    if (focusFrame == null) focusFrame = ThemeLoader.getStretchImage(getContainer(), "focus_round");

    digitFont = ThemeLoader.getFont(ThemeLoader.screen, "digits_big");

    final Rect area = getBounds().moveOriginTo(0, 0);
    // textTop is the digit baseline at mid-height, and textLeft centres the formatted time
    // horizontally.
    textTop = area.getHeight()/2;
    textLeft = (area.getWidth() - digitFont.measureWidth(timeText))/2;

    final XmlElement colors = getContainer().findInAncestors("color", null, null);
    normalColor = ThemeLoader.parseColor(colors.getAttribute("normal"));
    focusColor = ThemeLoader.parseColor(colors.getAttribute("foc"));

    hourText.setWrapped(true);
    hourText.setElement(getContainer());
    hourText.setStyleName("bold");
    hourText.applyStyle();
    hourText.setColor(normalColor);
    hourText.setText(Str.get(71));
    hourText.setHorizontalAlign(24);
    hourText.setVerticalAlign(21);

    area.bottom = textTop + digitFont.getMinYOffset() - digitFont.getLineHeight();
    hourText.clip(area);

    minuteText.setWrapped(true);
    minuteText.setElement(getContainer());
    minuteText.setStyleName("bold");
    minuteText.applyStyle();
    minuteText.setColor(normalColor);
    minuteText.setText(Str.get(72));
    minuteText.setHorizontalAlign(24);
    minuteText.setVerticalAlign(20);

    final Rect bounds = getBounds().moveOriginTo(0, 0);
    bounds.top = textTop + digitFont.getLineHeight();
    minuteText.clip(bounds);

    // adjustField(0) rebuilds timeText from the loaded values. setField must come after the font
    // lookup because it returns early while digitFont is null.
    adjustField(0);
    setField(6);
    
    requestRepaint();
  }

  public final boolean setBounds(final Rect bounds) {
    final Rect oldBounds = getBounds();
    
    if(!super.setBounds(bounds)) {
      return false;
    }
    
    if(!bounds.hasSameSize(oldBounds)) {
      layoutSize.setSizeFrom(bounds);
      register();  
    }
    
    return true;
  }

  protected final void onAttached() {
    addPaintRegion(getBounds().moveOriginTo(0, 0));
  }

  protected final void paint(final IntBitmap bitmap, final boolean selected) {
    hourText.apply(bitmap, selected);
    minuteText.apply(bitmap, selected);

    focusFrame.drawInto(bitmap, cursorBounds, 256);

    // Each field is drawn on its own so only the focused one takes focusColor.
    int left = textLeft;
    // HH
    digitFont.drawString(timeText.substring(0, 2), bitmap, left, textTop, cursorField == 0 ? focusColor : normalColor, 256);
    // :
    left += digitFont.measureOffset(timeText, 2);
    digitFont.drawString(timeText.substring(2, 3), bitmap, left, textTop, normalColor, 256);
    // MM
    left = textLeft + digitFont.measureOffset(timeText, 3);
    digitFont.drawString(timeText.substring(3, 5), bitmap, left, textTop, cursorField == 3 ? focusColor : normalColor, 256);
    // :
    left = textLeft + digitFont.measureOffset(timeText, 5);
    digitFont.drawString(timeText.substring(5, 6), bitmap, left, textTop, normalColor, 256);
    // SS
    left = textLeft + digitFont.measureOffset(timeText, 6);
    digitFont.drawString(timeText.substring(6, 8), bitmap, left, textTop, cursorField == 6 ? focusColor : normalColor, 256);
  }

  private void adjustField(final int delta) {
    switch (cursorField) {
      case 0:
        hours += delta;
        // Hours wrap between 0 and 99, minutes and seconds between 0 and 59, so 59 + 1 becomes 0
        // and 0 - 1 becomes 59.
        if (hours < 0) {
          hours = 99;
        } else if (hours > 99) {
          hours = 0;
        }
        break;
      case 3:
        minutes += delta;
        if (minutes < 0) {
          minutes = 59;
        } else if (minutes > 59) {
          minutes = 0;
        }
        break;
      case 6:
        seconds += delta;
        if (seconds < 0) {
          seconds = 59;
        } else if (seconds > 59) {
          seconds = 0;
        }
        break;
    }

    // 00:00:00 is never kept. Stepping seconds down from 00:00:01 yields 0, which is raised back
    // to 1, and stepping up from 00:00:59 wraps to 0 and also lands on 1.
    if (hours == 0 && minutes == 0 && seconds < 1) {
      seconds = 1;
    }

    timeText = Str.format("%02d:%02d:%02d", new Object[] { new Integer(hours), new Integer(minutes), new Integer(seconds) });
    requestRepaint();
    GameCanvas.scheduleRepaint();
  }

  private void setField(final int field) {
    if (digitFont == null) {
      return;
    }
    cursorField = field;

    // Any field other than 0 or 3 is treated as seconds.
    final int start = (field == 0) ? 0 : ((field == 3) ? 3 : 6);

    // Padding scales with line height: a 64-pixel line gives 5 pixels across and 12 up and down.
    final int xPad = (digitFont.getLineHeight() * 20) >>> 8;
    final int yPad = (digitFont.getLineHeight() * 50) >>> 8;

    // The frame runs from the left of the field's first character to the right of its second
    // glyph, measured on the fixed template, and is then moved to the text origin.
    cursorBounds.left = digitFont.measureOffset(timeTemplate, start) - xPad;
    cursorBounds.right = digitFont.measureOffset(timeTemplate, start + 1)
      + digitFont.getGlyph(timeTemplate.charAt(start + 1)).width
      + digitFont.getGlyph(timeTemplate.charAt(start + 1)).offsetX + xPad;
    cursorBounds.top = digitFont.getMinYOffset() - yPad;
    cursorBounds.bottom = yPad + 1;
    cursorBounds.offset(textLeft, textTop);
    requestRepaint();
    GameCanvas.scheduleRepaint();
    // Any change of focus, including one made with keys 4 and 8, restarts typing at the tens
    // digit.
    tensDigitPending = true;
  }

  public final void onKeyStateChanged(final KeyChangeEvent event) {
    Scheduler.cancelTask(repeatTimer);

    // Keys 4 and 8 move focus left and right between the three fields and stop at the ends rather
    // than wrapping.
    if (event.isKeyPressed(4)) {
      if (cursorField == 6) {
        setField(3);
      } else if (cursorField == 3) {
        setField(0);
      }
    } else if (event.isKeyPressed(8)) {
      if (cursorField == 0) {
        setField(3);
      } else if (cursorField == 3) {
        setField(6);
      }
    } else if (event.isKeyPressed(1)) {
      // Keys 1 and 2 step the field at once, then onTimerFired repeats the step after 330 ms and
      // every 100 ms after that until the next key event cancels it.
      adjustField(1);
      repeatTimer.tag = new Integer(1);
      Scheduler.scheduleTask(repeatTimer, 330L);
    } else if (event.isKeyPressed(2)) {
      adjustField(-1);
      repeatTimer.tag = new Integer(-1);
      Scheduler.scheduleTask(repeatTimer, 330L);
    } else if (event.isKeyReleased(1) || event.isKeyReleased(2)) {
      // Releasing an arrow key only stops the auto-repeat.
    } else if (event.isKeyPressed(4096)) {
      // The ten flags from 4096 to 2097152, each double the one before, type digits 0 to 9.
      enterDigit(0);
    } else if (event.isKeyPressed(8192)) {
      enterDigit(1);
    } else if (event.isKeyPressed(16384)) {
      enterDigit(2);
    } else if (event.isKeyPressed(32768)) {
      enterDigit(3);
    } else if (event.isKeyPressed(65536)) {
      enterDigit(4);
    } else if (event.isKeyPressed(131072)) {
      enterDigit(5);
    } else if (event.isKeyPressed(262144)) {
      enterDigit(6);
    } else if (event.isKeyPressed(524288)) {
      enterDigit(7);
    } else if (event.isKeyPressed(1048576)) {
      enterDigit(8);
    } else if (event.isKeyPressed(2097152)) {
      enterDigit(9);
    }
  }

  public final void onTimerFired(final BacklightTimer timer) {
    if (repeatTimer == timer) {
      adjustField(((Integer)timer.tag).intValue());
      Scheduler.scheduleTask(repeatTimer, 100L);
    }
  }

  private void enterDigit(final int digit) {
    switch (cursorField) {
      case 0:
        // A tens digit keeps the units digit, and a units digit keeps the tens digit. Minutes 37
        // followed by 4 and then 2 give 47 and then 42, after which focus moves to seconds.
        if (tensDigitPending) {
          hours = (byte)((hours % 10) + (digit * 10));
        } else {
          hours = (byte)((hours/10) * 10 + digit);
        }
        break;
      case 3:
        // Minutes and seconds ignore a tens digit above 5, leaving focus and the pending tens
        // digit unchanged; hours accept any digit, giving 0 to 99.
        if (digit > 5 && tensDigitPending) return;
        if (tensDigitPending) {
          minutes = (byte)((minutes % 10) + (digit * 10));
        } else {
          minutes = (byte)((minutes/10) * 10 + digit);
        }
        break;
      case 6:
        if (digit > 5 && tensDigitPending) return;
        if (tensDigitPending) {
          seconds = (byte)((seconds % 10) + (digit * 10));
        } else {
          seconds = (byte)((seconds/10) * 10 + digit);
        }
        break;
    }

    if (hours == 0 && minutes == 0 && seconds < 1) {
      seconds = 1;
    }

    timeText = Str.format("%02d:%02d:%02d", new Object[] { new Integer(hours), new Integer(minutes), new Integer(seconds) });
    requestRepaint();
    GameCanvas.scheduleRepaint();

    // After the units digit, focus cycles from hours to minutes to seconds and back to hours.
    if (!tensDigitPending) {
      if (cursorField == 0) {
        setField(3);
      } else if (cursorField == 3) {
        setField(6);
      } else if (cursorField == 6) {
        setField(0);
      }
      tensDigitPending = true;
    } else {
      tensDigitPending = false;
    }
  }
}
