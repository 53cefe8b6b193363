/*
 * Gives the canvas access to application and system properties and drives the device backlight
 * through the optional DeviceControl class, which the constructor probes for once. When the lights
 * are turned on, two RepeatTask timers re-enter onStateChanged to keep the backlight lit, and
 * onVisibilityChange pushes their next runs back while the state is active. It also renders single
 * characters into trimmed glyph bitmaps for text drawing.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class LightControl extends Platform implements StateListener,
                                                            KeyHandler {
  public final GameCanvas owner;
  public boolean lightOn;
  public RepeatTask flashTimer;
  public RepeatTask lateFlashTimer;
  public final boolean hasDeviceControl;

  public LightControl(GameCanvas owner) {
    this.owner = owner;
    // Looking the class up by name lets the code run on devices without it; every later setLights
    // call first checks hasDeviceControl.
    Class deviceControlClass = null;
    try {
      deviceControlClass = Class.forName("com.nokia.mid.ui.DeviceControl");
    } catch (Exception ex) {
    }
    hasDeviceControl = deviceControlClass != null;
  }

  public final String lookupString(
      final String key) {
    // Reads an attribute from the application descriptor or manifest through the owning MIDlet.
    return ((MIDlet) owner.midlet).getAppProperty(key);
  }

  public final String lookupStringKey(final String key) {
    return System.getProperty(key);
  }

  public final void applyFullScreen(final boolean flag) {
    if (!hasDeviceControl)
      return;
    // Light 0 is set to full brightness when the flag is true and switched off when it is false.
    com.nokia.mid.ui.DeviceControl.setLights(0, flag ? 100 : 0);
  }

  public final void applyVisible(boolean isVisible) {
    // Does nothing without DeviceControl or when the requested state is already set, so repeated
    // calls never start duplicate timers.
    if (!hasDeviceControl | lightOn == isVisible)
      return;
    lightOn = isVisible;

    if (lightOn) {
      flashTimer = new RepeatTask(this);
      // With a zero delay the first refresh runs at once, and onStateChanged then reschedules it
      // every 15 seconds.
      TaskScheduler.schedule(flashTimer, 0L);
      // on matching devices a second timer switches the lights off and on again
      if ((Counter.getDeviceId() & ~0xFFFF00) == 0x01000002) {
        lateFlashTimer = new RepeatTask(this);
        TaskScheduler.schedule(lateFlashTimer, 85000L);
      }
      // Registered as a key handler only while the lights are on, and removed again in the off
      // branch.
      KeyDispatcher.addHandler(this);
      com.nokia.mid.ui.DeviceControl.setLights(0, 100);
    } else {
      KeyDispatcher.removeHandler(this);
      if (flashTimer != null) {
        TaskScheduler.cancel(flashTimer);
      }
      if (lateFlashTimer != null) {
        TaskScheduler.cancel(lateFlashTimer);
      }
      // Clearing both handles makes onStateChanged ignore any run of a cancelled task that was
      // already queued.
      lateFlashTimer = flashTimer = null;
    }
  }

  public final void onStateChanged(
      final RepeatTask handle) {
    // Identifies the timer by reference: the main one re-asserts full brightness, and the second
    // one turns the light off and back on.
    if (handle == flashTimer) {
      com.nokia.mid.ui.DeviceControl.setLights(0, 100);

      TaskScheduler.schedule(flashTimer, 15000L);
    } else if (handle == lateFlashTimer) {
      com.nokia.mid.ui.DeviceControl.setLights(0, 0);
      com.nokia.mid.ui.DeviceControl.setLights(0, 100);

      TaskScheduler.schedule(lateFlashTimer, 85000L);
    }
  }

  public final void onVisibilityChange(final StateEvent state) {
    if (state.isActive()) {
      if (lateFlashTimer != null) {
        // Becoming active restarts both countdowns from their full 15 and 85 second periods.
        TaskScheduler.reschedule(lateFlashTimer, 85000L);
      }

      if (flashTimer != null) {
        TaskScheduler.reschedule(flashTimer, 15000L);
      }
    }
  }

  public final Glyph createImageById(int codePoint) {
    Image image;
    // A 40 by 40 white canvas with the pen at (20, 20) leaves room for parts of the glyph above
    // the baseline and below or left of the pen.
    Graphics g = (image = Image.createImage(40, 40)).getGraphics();
    g.setColor(0xFFFFFF);
    g.setFont((Font.getFont(0, 0, Font.SIZE_SMALL)));
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.setColor(0x000000);
    // Anchor 68 is BASELINE plus LEFT, so (20, 20) is the glyph's origin on its baseline.
    g.drawString("" + (char) codePoint, 20, 20, 68);

    int minY = Integer.MAX_VALUE;
    int maxY = Integer.MIN_VALUE;
    int minX = Integer.MAX_VALUE;
    int maxX = Integer.MIN_VALUE;

    int w = image.getWidth();
    int h = image.getHeight();
    int[] data_x0_argb2222 = new int[w * h];
    image.getRGB(data_x0_argb2222, 0, w, 0, 0, w, h);

    try {
      for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; ++x) {
          // Any pixel whose low byte (blue) is below 0xFF is treated as ink and widens the
          // bounding box.
          if ((data_x0_argb2222[x + y * w] & 0xFF) != 0xFF) {// is set
            if (x < minX) {
              minX = x;
            }
            if (x > maxX) {
              maxX = x;
            }
            if (y < minY) {
              minY = y;
            }
            if (y > maxY) {
              maxY = y;
            }
          }
        }
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
    }

    // minX stays at MAX_VALUE and maxX at MIN_VALUE when no pixel was inked.
    if (maxX < minX) {
      // Nothing was inked, as for a space: an empty glyph that only moves the pen.
      return new Glyph(codePoint, null, g.getFont().charWidth((char) codePoint), 0, 0);
    }
    final PixelBuffer2 b = new PixelBuffer2(maxX - minX + 1, maxY - minY + 1);

    for (int y = minY; y <= maxY; y++) {
      for (int x = minX; x <= maxX; x++) {
        // The inverted blue value stores coverage: white gives 0 and black gives 0xFF.
        b.setSample(x - minX, y - minY, 0xFF - (data_x0_argb2222[x + y * w] & 0xFF));
      }
    }

    // Offsets are relative to the pen. For example, ink spanning x 21 to 25 and y 12 to 19 gives a
    // 5 by 8 buffer with offsets 1 and -8.
    return new Glyph(codePoint, b, g.getFont().charWidth((char) codePoint), minX - 20, minY - 20);
  }
}
