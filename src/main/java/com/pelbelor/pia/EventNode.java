/*
 * Sends data to a target node: this node's NodeListener, if set, hears of the sender and target
 * first, then the target's handleEvent, a no-op unless overridden, receives the data.
 */
package com.pelbelor.pia;

public class EventNode {
    private NodeListener listener;
    public final void setListener (NodeListener listener) { this.listener = listener; }
    public void handleEvent (EventNode sender, Object data) {}
    public void dispatchEvent (EventNode target, Object data) {
        if (listener != null) {
            listener.onNodeEvent (this, target);
        }
        if (target != null) {
            target.handleEvent (this, data);
        }
    }
}
