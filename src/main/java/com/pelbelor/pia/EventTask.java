/*
 * Carries one pointer event from EventDispatcher.postEvent to the scheduler thread, where execute
 * calls the matching PointerListener method on every item of the dispatcher with the stored
 * coordinates.
 */
package com.pelbelor.pia;

public class EventTask implements Task {
    private int type, x, y;
    private EventDispatcher dispatcher;

    public EventTask (EventDispatcher dispatcher, int type, int x, int y) {
        this.dispatcher = dispatcher;
        this.type = type;
        this.x = x;
        this.y = y;
    }

    public final void execute () {
	PointerListener p;
	// type 1: press, 2: release, 4: drag
        switch (this.type) {
	case 4: {
	    for (int n = 0; n < this.dispatcher.items.size (); ++n) {
		p = (PointerListener)this.dispatcher.items.elementAt (n);
		p.onDrag (this.x, this.y);
	    }
	    break;
	}
	case 1: {
	    for (int n = 0; n < this.dispatcher.items.size (); ++n) {
		p = (PointerListener)this.dispatcher.items.elementAt (n);
		p.onPress (this.x, this.y);
	    }
	    break;
	}
	case 2: {
	    for (int n = 0; n < this.dispatcher.items.size (); ++n) {
		p = (PointerListener)this.dispatcher.items.elementAt (n);
		p.onRelease (this.x, this.y);
	    }
	    break;
        }
    }
}
}
