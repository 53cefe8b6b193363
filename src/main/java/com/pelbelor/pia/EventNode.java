package com.pelbelor.pia;

public class EventNode {
    private NodeListener listener;
    public final void setListener (NodeListener l) { listener = l; }
    public void handleEvent (EventNode n, Object o) {}
    /**
     * The listener hears first, then the target node handles the event; either may be null.
     */
    public void dispatchEvent (EventNode n, Object o) {
        if (listener != null) {
            listener.onNodeEvent (this, n);
        }
        if (n != null) {
            n.handleEvent (this, o);
        }
    }
}
