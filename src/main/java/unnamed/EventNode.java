/*
 * dispatch notifies the optional listener with this node and the target, then hands the event to
 * the target's receive hook, which is empty by default.
 */
package unnamed;

public class EventNode {
    public Listener listener;

    public EventNode() {
    }

    public void receive(EventNode source, Object event) {
    }

    public void dispatch(final EventNode target, Object event) {
        if(listener != null) {
            listener.onEvent(this, target);
        }

        if(target != null) {
            target.receive(this, event);
        }
    }
}
