/*
 * One instance, made by init, holds a bitmask of held keys; pressKeys and releaseKeys update it
 * and queue a KeyChangeEvent with the new and old masks on the Scheduler. While the scheduler is
 * paused every change is dropped; while suspended, presses are dropped and releases pass only if
 * releaseWhileSuspended is set. Registered as pause-aware, it releases every key when a pause
 * starts.
 */
package com.pelbelor.pia;

import java.util.Vector;

/*
 * Tracks the pressed key bits and posts a KeyChangeEvent to the key listeners on each change.
 */
public final class KeyManager extends ListenerSet implements PauseAware {
    public static KeyManager instance;
    private int keyBits;
    private boolean suspended, releaseWhileSuspended;
    /**
     * Shared scratch list that KeyChangeEvent fills from the listeners and empties after each
     * dispatch.
     */
    public static final Vector keyListeners = new Vector ();

    private KeyManager () { 
	super (new Vector ());
	Scheduler.addListener (this);
    }
    protected static void init () { 
	if (instance == null) {
	    instance = new KeyManager (); 
	}
    }
    private static void postKeyChange (int currentBits, int prevBits) {
        Scheduler.scheduleTask (new KeyChangeEvent (instance, currentBits, prevBits), 0);
    }

    public static void addListener (Object o) { 
	instance.addItem (o); 
    }
    public static void removeListener (Object o) { 
	instance.removeItem (o); 
    }

    /**
     * releaseWhileSuspended is stored even when the suspended state is unchanged. Suspending
     * without it releases every key at once; with it, keys are released one by one as they come
     * up.
     */
    public static void setSuspended (boolean suspend, boolean releaseWhileSuspended) {
        instance.releaseWhileSuspended = releaseWhileSuspended;
        if (suspend == instance.suspended) {
            return;
        }
        // Keys are released before suspended is set, because once it is set releaseKeys drops
        // releases unless releaseWhileSuspended is true.
        if (suspend && !releaseWhileSuspended) {
            instance.releaseAllKeys ();
        }
        instance.suspended = suspend;
    }

    protected final void pressKeys (int bits) {
        if (!Scheduler.instance.paused && !instance.suspended) {
            // A held key is released first, so listeners see a release then a fresh press; e.g.
            // with 0101 held, pressing 0100 posts 0001/0101 and then 0101/0001.
            if ((keyBits & bits) != 0) {
                releaseKeys (bits);
            }
            int oldBits = keyBits;
            keyBits |= bits;
            postKeyChange (keyBits, oldBits);
	}
    }
    protected final void releaseKeys (int bits) {
	if (!Scheduler.instance.paused) {
	    if (instance.suspended) {
		if (!instance.releaseWhileSuspended) {
		    return;
		}
	    }
        } else {
	    return;
	}
	// No event is posted when none of the given bits are held.
	if ((keyBits & bits) == 0) {
	    return;
	}
	int oldBits = keyBits;
	keyBits &= ~bits;

	postKeyChange (keyBits, oldBits);
    }
    public final void onPause () {
	// Called before the scheduler sets paused, so these releases are not yet blocked by the paused
	// check in releaseKeys.
	releaseAllKeys ();
    }
    private void releaseAllKeys () {
        // Releases twenty single bits one call at a time, so each bit that was held produces its
        // own KeyChangeEvent.
        releaseKeys (1);
        releaseKeys (2);
        releaseKeys (4);
        releaseKeys (8);
        releaseKeys (16);
        releaseKeys (32);
        releaseKeys (64);
        releaseKeys (128);
        releaseKeys (256);
        releaseKeys (512);
        releaseKeys (4096);
        releaseKeys (8192);
        releaseKeys (16384);
        releaseKeys (32768);
        releaseKeys (65536);
        releaseKeys (131072);
        releaseKeys (262144);
        releaseKeys (524288);
        releaseKeys (1048576);
        releaseKeys (2097152);
    }
    public final void onDestroy () {
    }
    public final String toString () {                                    
	return super.toString ();                            
    }                                                                
}
