/*
 * Owns the shared drawing surface and folds repaint requests into scheduled frames:
 * scheduleRepaint queues the static instance as a Task, and execute runs the paint listeners'
 * three phases around repainting the root widget into dirtyRegion and handing that rectangle to
 * the subclass's drawRegion. The current screen is child 0 of a BackdropWidget root. The flags
 * repaintScheduled, painting and repaintQueued keep scheduleRepaint from queuing a second frame
 * and turn a request made during painting into one follow-up frame. The static methods use
 * instance, so it must be assigned first.
 */
package com.pelbelor.pia;

import java.util.Vector;

import unnamed.CanvasPainter;
import unnamed.IntBitmap;
import unnamed.PgmImage;
import unnamed.Rect;
import unnamed.RepaintManager;
import unnamed.Widget;

public abstract class GameCanvas extends ListenerSet implements Task {
    private static boolean initialized = false;
    public static GameCanvas instance = null;
    public static IntBitmap surface;
    private static RepaintManager rootWidget;
    private static Widget currentScreen = null;
    private static boolean repaintScheduled, painting, repaintQueued;
    public final static Rect dirtyRegion = new Rect ();
    private long lastFrameTime;
    private Rect bounds;
    public static boolean useDirtyRegion = true;
    private int frameCount = 0;

    public static void addPaintListener (PaintListener pl) { instance.addItem (pl); }
    public static void removePaintListener (PaintListener pl) { instance.removeItem (pl); }

    protected GameCanvas (IntBitmap bitmap) {
	// the ListenerSet vector holds the paint listeners
        super (new Vector ());
        // surface is assigned inside the call; the two colour values are the ones BackdropWidget
        // passes, written as signed ints.
        CanvasPainter.fillCanvas (surface = bitmap, -14671840, -1);
	this.lastFrameTime = Scheduler.getLastTick ();
        // The logo is drawn only when Platform.isFirstLaunch reports false, that is, once a
        // "first_ac" record has been stored.
        if (!Platform.isFirstLaunch ()) {
	    int x, y;
	    PgmImage img = PgmImage.readPgm (this.getClass ().getResourceAsStream ("/com/pelbelor/pia/bc_logo_gray_161x93.pgm"));
	    // Centres the image, then moves it 4 right and 12 up; e.g. a 161-wide image on a 240-wide
	    // bitmap gives (240 - 161) / 2 + 4 = 43.
	    x = (bitmap.getWidth () - img.getWidth ()) / 2 + 4;
	    y = (bitmap.getHeight () - img.getHeight ()) / 2 - 12;

	    img.setTint (-3092288);
	    bitmap.drawLayer (img, x, y, 256);
        }
        rootWidget = new BackdropWidget (this, bitmap);
	this.bounds = new Rect (bitmap.getWidth (), bitmap.getHeight ());
    }

    public static void setScreen (Widget w) {
        // Setting the same widget again does nothing, so the removals below happen only on a real
        // change.
        if (currentScreen == w) {
            return;
        }
        if (currentScreen != null) {
            // The screen sits in child slot 0 of the root, the slot setParent fills below.
            rootWidget.removeFirstChild (0);
            currentScreen = null;
            EventDispatcher.removeListener (instance);
        }
        if (w != null) {
            currentScreen = w;
            w.setParent (rootWidget, 0);
        }
    }
    public static int getWidth () {
	return surface.getWidth ();
    }
    public static int getHeight () {
	return surface.getHeight ();
    }
    public static void flushRepaint () {
        // Cancelling first keeps the queued task from painting another frame after this
        // synchronous one.
        if (repaintScheduled) {
            Scheduler.cancelTask (instance);
        }
        instance.execute ();
    }
    public static void repaintRect (int x, int y, int w, int h) {
	// Draws the rectangle at once through the subclass, skipping the listeners, then discards the
	// accumulated dirty area.
	instance.drawRegion (x, y, w, h);
	dirtyRegion.clear ();
    }
    public static void scheduleRepaint () {
        // A request made while execute runs only sets repaintQueued; execute schedules one
        // follow-up frame at its end.
        if (painting) {
            repaintQueued = true;
            return;
        }
        if (repaintScheduled) {
            return;
        }
        repaintScheduled = true;
        Scheduler.scheduleTask (instance, 0);
    }
    public final void execute () {
        // painting stays true through all three listener phases, so repaint requests they make are
        // deferred.
        painting = true;
	for (int i = 0; i < items.size(); i++) { //ListenerSet vector
	    PaintListener p = (PaintListener)items.elementAt (i);	
	    p.beforePaint ();
	}
        if (useDirtyRegion) {
            rootWidget.repaint (dirtyRegion);
        }
	for (int i = 0; i < items.size(); i++) { //ListenerSet vector
	    PaintListener p = (PaintListener)items.elementAt (i);
	    p.onPaint ();
	}
        // The subclass copies only the dirty rectangle, and only when Rect reports it valid.
        if (dirtyRegion.isValid()) {
            drawRegion (dirtyRegion.left, dirtyRegion.top, dirtyRegion.getWidth(), dirtyRegion.getHeight());
        }
	for (int i = 0; i < items.size(); i++) { //ListenerSet vector
	    PaintListener p = (PaintListener)items.elementAt (i);
	    p.afterPaint ();
	}
        dirtyRegion.clear ();
        // Both flags must be cleared before scheduleRepaint below, or it would only set
        // repaintQueued again and no follow-up frame would be queued.
        repaintScheduled = painting = false;
        if (repaintQueued) {
            scheduleRepaint ();
        }
        // Cleared after the follow-up is scheduled; with painting false, scheduleRepaint no longer
        // sets it.
        repaintQueued = false;
    }
    protected abstract void drawRegion (int x, int y, int width, int height);

}
