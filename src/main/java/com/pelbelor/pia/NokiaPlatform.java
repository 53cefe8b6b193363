/*
 * Implements the platform hooks on a MIDP device: properties come from the MIDlet and the system,
 * backlight control goes through the Nokia DeviceControl API when that class can be loaded, and
 * glyphs are rasterised with the small system font. Automatic backlight runs two BacklightTimer
 * tasks on the Scheduler that call back onTimerFired; each callback relights and reschedules its
 * own timer. Any key release pushes both timers back to their full delays, so they fire only after
 * a stretch without key releases.
 */
package com.pelbelor.pia;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontGlyph;
import unnamed.PgmImage;

public final class NokiaPlatform extends Platform implements KeyListener, TimerListener {
    private MainCanvas canvas;
    private boolean autoBacklight, deviceControlAvailable;
    private BacklightTimer backlightTimer, keepAliveTimer;
    public NokiaPlatform (MainCanvas canvas) {
        this.canvas = canvas;
        Class c = null;
        try {
            // Probing by name lets the class load without the Nokia API; setBacklight and
            // applyAutoBacklight do nothing when the resulting flag is clear.
            c = Class.forName ("com.nokia.mid.ui.DeviceControl");
        } catch (Exception ex) {
	}
        this.deviceControlAvailable = (c != null);
    }

    protected final String getAppProperty (String s) { return this.canvas.midlet.getAppProperty (s); }
    protected final String getSystemProperty (String s) { return System.getProperty (s);}
    protected final void setBacklight (boolean on) {
        if (!this.deviceControlAvailable) {
            return;
        }
        DeviceControl.setLights (0, on ? 100 : 0);
    }
    protected final void applyAutoBacklight (boolean on) {
	// Returning when the state is unchanged keeps a second enable from creating more timers.
	if (!this.deviceControlAvailable || (this.autoBacklight == on)) {
            return;
        }
        this.autoBacklight = on;
        if (on) {
            this.backlightTimer = new BacklightTimer (this);
            Scheduler.scheduleTask (this.backlightTimer, 0L);
            // The keep-alive timer is created only for this flag pattern; otherwise keepAliveTimer
            // stays null and the null checks elsewhere skip it.
            if ((PlatformFlags.getFlags () & 0xFF0000FF) == 0x1000002) {
                this.keepAliveTimer = new BacklightTimer (this);
                Scheduler.scheduleTask (this.keepAliveTimer, 85000L);
	    }
            KeyManager.addListener (this);
            DeviceControl.setLights (0, 100);
        } else {
            KeyManager.removeListener (this);
            if (this.backlightTimer != null) {
                Scheduler.cancelTask (this.backlightTimer);
            }
            if (this.keepAliveTimer != null) {
                Scheduler.cancelTask (this.keepAliveTimer);
            }
            this.keepAliveTimer = null;
            this.backlightTimer = null;
        }
    }
    public final void onTimerFired (BacklightTimer timer) {
        // Both timers are the same class, so identity tells them apart; a timer no longer held in
        // either field matches neither and does nothing.
        if (timer == this.backlightTimer) {
            DeviceControl.setLights (0, 100);
            Scheduler.scheduleTask (this.backlightTimer, 15000L);
        } else {
	    if (timer == this.keepAliveTimer) {
		DeviceControl.setLights (0, 0);
		DeviceControl.setLights (0, 100);
		Scheduler.scheduleTask (this.keepAliveTimer, 85000L);
	    }
	}
    }
    public final void onKeyStateChanged (KeyChangeEvent event) {
        if (event.hasReleasedKeys ()) {
            if (this.keepAliveTimer != null) {
                // rescheduleTask cancels and re-adds, so the pending entry is moved to the new due
                // time.
                Scheduler.rescheduleTask (this.keepAliveTimer, 85000L);
            }
            if (this.backlightTimer != null) {
                Scheduler.rescheduleTask (this.backlightTimer, 15000L);
            }
        }
    }

    protected final FontGlyph renderGlyph (int codePoint) {
	int maxX, maxY, minX, minY;
	Image img; Graphics g;

	// The character is drawn black on a white 40x40 image with its baseline origin at (20,20), so
	// ink above, below or left of the pen position still falls inside the image.
	img = Image.createImage (40, 40);
	g = img.getGraphics ();
	g.setColor (0xffffff);
	g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
	g.fillRect (0, 0, img.getWidth (), img.getHeight ());
	g.setColor (0);
	g.drawString ("" + (char)codePoint, 20, 20, Graphics.LEFT | Graphics.BASELINE);
	maxY = Integer.MIN_VALUE;
	minY = Integer.MAX_VALUE;
	maxX = Integer.MIN_VALUE;
	minX = Integer.MAX_VALUE;
	int w = img.getWidth (), h = img.getHeight ();
	int[] data = new int[w * h];
	img.getRGB (data, 0, w, 0, 0, w, h);
	// bounding box of the non-white pixels
	try {
	    for (int j = 0; j < h; j++) {
		for (int i = 0; i < w; i++) {
		    // Only the low byte, the blue channel, is tested; 255 counts as background.
		    if ((data[i + j * w] & 0xFF) == 255) continue;
		    if (i < minX) {
			minX = i;
		    }
		    if (i > maxX) {
			maxX = i;
		    }
		    if (j < minY) {
			minY = j;
		    }
		    if (j > maxY) {
			maxY = j;
		    }
		}
	    }
	} catch (Throwable ex) {
	    ex.printStackTrace ();
	}
	// minX starts at Integer.MAX_VALUE and maxX at MIN_VALUE, so maxX < minX holds only when no
	// ink pixel was found.
	if (maxX < minX) {
	    // Nothing was drawn, as for a space: an empty glyph that only moves the pen.
	    return new FontGlyph (codePoint, null, g.getFont().charWidth((char)codePoint), 0, 0);
	}
	PgmImage pi = new PgmImage ((maxX - minX) + 1, (maxY - minY) + 1);
	for (int y = minY; y <= maxY; y++) {
	    for (int x = minX; x <= maxX; x++) {
		// Inverts intensity so ink becomes high values: black maps to 255 and white to 0.
		pi.setPixel (x - minX, y - minY, 255 - (data[x + y * w] & 0xFF));
	    }
	}
	int advance = g.getFont().charWidth((char)codePoint);
	// Offsets are relative to the pen origin; e.g. ink spanning x 21..26 and y 12..20 gives a 6x9
	// glyph placed at (1, -8).
	return new FontGlyph (codePoint, pi, advance, minX - 20, minY - 20 );
    }
}
