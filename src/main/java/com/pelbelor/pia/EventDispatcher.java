/*
 * Keeps pointer listeners in one optional shared instance and turns each posted event into an
 * EventTask, so listeners run later on the scheduler thread. The instance exists only after
 * createInstance gets non-zero flags; until then posting, adding and removing do nothing.
 */
package com.pelbelor.pia;

import java.util.Vector;

public final class EventDispatcher extends ListenerSet {
    public static EventDispatcher instance = null;
    private static boolean suspended;

    private EventDispatcher (int eventFlags) { super (new Vector ()); }
    protected static void createInstance (int eventFlags) {
	if ((instance == null) && (eventFlags != 0)) {
	    instance = new EventDispatcher (eventFlags);
	}
    }
    protected static void postEvent (int type, int x, int y) {
	// ignored while the scheduler is paused or dispatching is suspended
        if (Scheduler.instance.paused || suspended) {
            return;
        }
        if (instance != null) {
            // A delay of 0 makes the event due now, behind tasks already due at the same time.
            Scheduler.scheduleTask (new EventTask (instance, type, x, y), 0L);
        }
    }
    public static void addListener (Object o) {
        if (instance != null) {
            instance.addItem (o);
        }
    }
    public static void removeListener (Object o) {
        if (instance != null) {
            instance.removeItem (o);
        }
    }
    public static void setSuspended (boolean suspend) { suspended = suspend; }
}
