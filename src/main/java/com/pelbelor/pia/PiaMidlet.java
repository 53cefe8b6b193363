/*
 * MIDlet entry point that builds the MainCanvas in its constructor; destroyApp refuses an optional
 * destroy by throwing, and otherwise stops the Scheduler thread and waits for it to end.
 */
package com.pelbelor.pia;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class PiaMidlet extends MIDlet {
    public PiaMidlet (String mainClassName) {
	new MainCanvas (mainClassName, this);
    }

    protected void startApp () {
    }
    protected void pauseApp () {
    }
    public void destroyApp (boolean f) throws MIDletStateChangeException {
	if (!f) {
	    throw new MIDletStateChangeException ();
	}

	Scheduler.requestStop ();
	Scheduler.joinThread ();
    }
}
