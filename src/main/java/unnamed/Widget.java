package unnamed;

import java.util.Vector;

/**
 * A visible user interface component that has app context and interactive
 * behavior.
 */
public class Widget extends Component {
    
    protected XmlElement container;
    private Vector listeners = new Vector();
    protected boolean enabled;
    private boolean clickable;
    protected boolean pressed, hovered, activated;
    private boolean activatable, hoverable;
    
    public Widget() {
    }
    
    /**
     * Creates a widget that's part of an application.
     *
     * @param container the container of this widget
     */
    public Widget(final XmlElement container) {
        this.container = container;
    }
    
    public final XmlElement getContainer() {
        // Walks up the parents to the nearest container; each parent must be a Widget or the cast
        // throws.
        if (this.container != null) {
            return this.container;
        }
        if (this.parent != null) {
            return ((Widget) this.parent).getContainer();
        }
        return null;
    }
    
    public final void setContainer(final XmlElement container) {
        this.container = container;
    }
    
    /**
     * Adds a listener on this widget. Duplicate listeners are not added.
     *
     * @param listener the listener to add (null does nothing).
     */
    public final void addListener(final Object listener) {
        if (listener == null)
            return;
        // Vector.contains compares with equals, so an equal listener is rejected as a duplicate.
        if (!this.listeners.contains(listener)) {
            this.listeners.addElement(listener);
        }
    }
    
    /**
     * Removes a listener from this widget.
     */
    public final void removeListener(final Object listener) {
        this.listeners.removeElement(listener);
    }
    
    /**
     * Requests a repaint of this widget and notifies its sliding panel listeners.
     */
    public void register() {
        this.requestRepaint();
        for (int i = 0; i < this.listeners.size(); ++i) {
            if (this.listeners.elementAt(i) instanceof SlidingPanel) {
                ((SlidingPanel) this.listeners.elementAt(i))
                        .onPanelLoaded(this);
            }
        }
    }
    
    public boolean setBounds(final Rect bounds) {
        // When the superclass rejects the change, nothing is repainted and false is returned.
        if (!super.setBounds(bounds))
            return false;
        for (int i = 0; i < this.listeners.size(); ++i) {
            // these listeners are only looked up, not called
            if (this.listeners.elementAt(i) instanceof ActiveListener) {
                this.listeners.elementAt(i);
            }
        }
        this.requestRepaint();
        return true;
    }
    
    public boolean setParent(final Component parent, final int index) {
        // Checked before the superclass, so asking a widget to parent itself changes nothing.
        if (this == parent) {
            return false;
        }
        // Read before the superclass call replaces parent. A current parent that is not a Widget
        // makes this cast throw.
        Widget oldParent = (Widget) this.parent;
        if (!super.setParent(parent, index))
            return false;
        Widget owner = null;
        // Notifies the PairListeners of the old parent, then the new parent if it is a Widget,
        // then this widget. A listener registered on several of them is called once per owner.
        L: for (byte b = 0; b < 3; ++b) {
            switch (b) {
                case 0:
                    owner = oldParent;
                    break;
                case 1:
                    owner = parent instanceof Widget ? (Widget) parent
                            : null;
                    break;
                case 2:
                    owner = this;
                    break;
                default:
                    continue L;
            }
            if (owner != null) {
                for (int i = 0; i < owner.listeners.size(); ++i) {
                    if (owner.listeners.elementAt(i) instanceof PairListener
                            && (parent == null || parent instanceof Widget)) {
                        ((PairListener) owner.listeners.elementAt(i))
                                .changed(this, oldParent);
                    }
                }
            }
        }
        this.requestRepaint();
        return true;
    }
    
    public boolean setEnabled(boolean enabled) {
        // An unchanged value returns false without notifying or repainting.
        if (enabled == this.enabled)
            return false;
        this.enabled = enabled;
        for (int i = 0; i < this.listeners.size(); ++i) {
            // these listeners are only looked up, not called
            if (this.listeners.elementAt(i) instanceof EnabledListener) {
                this.listeners.elementAt(i);
            }
        }
        this.requestRepaint();
        return true;
    }
    
    public final boolean setVisible(boolean visible) {
        if (!super.setVisible(visible))
            return false;
        for (int i = 0; i < this.listeners.size(); ++i) {
            // these listeners are only looked up, not called
            if (this.listeners.elementAt(i) instanceof EnabledListener) {
                this.listeners.elementAt(i);
            }
        }
        this.requestRepaint();
        return true;
    }
    
    public boolean setActivated(boolean activated) {
        // Changes only while activatable is set and the value differs.
        if (!((activated != this.activated) && this.activatable))
            return false;
        this.activated = activated;
        // Notifies from a copy, so listeners may add or remove listeners during the callback
        // without skipping or repeating entries.
        Vector snapshot = new Vector();
        VectorUtils.appendAll(snapshot, this.listeners);
        for (int i = 0; i < snapshot.size(); ++i) {
            if (snapshot.elementAt(i) instanceof VisibilityListener) {
                ((VisibilityListener) snapshot.elementAt(i)).onActivationChanged(this, activated);
            }
        }
        this.requestRepaint();
        return true;
    }
    
    /**
     * Returns whether the pressed state can change to the given value.
     */
    public final boolean canSetPressed(boolean pressed) {
        // True only when the value differs and the widget is clickable.
        return pressed == this.pressed || !this.clickable ? false : true;
    }
    
    /**
     * Notifies a listener after this widget's pressed state changed.
     */
    public final void firePressed(final boolean pressed) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            if (this.listeners.elementAt(i) instanceof StateListener) {
                ((StateListener) this.listeners.elementAt(i)).onStateChanged(this,
                        pressed);
            }
        }
    }
    
    public boolean setPressed(boolean pressed) {
        if (!this.canSetPressed(pressed))
            return false;
        // The state is stored before listeners run, so isPressed already returns the new value
        // inside the callback.
        this.pressed = pressed;
        this.firePressed(pressed);
        this.requestRepaint();
        return true;
    }
    
    /**
     * Returns whether the hovered state can change to the given value.
     */
    public final boolean canSetHovered(boolean hovered) {
        // True only when the value differs and the widget is hoverable.
        return hovered == this.hovered || !this.hoverable ? false : true;
    }
    
    /**
     * Notifies a listener after this widget's hovered state changed.
     */
    public final void fireHovered(final boolean hovered) {
        for (int i = 0; i < this.listeners.size(); ++i) {
            if (this.listeners.elementAt(i) instanceof PageNavigatorView) {
                ((PageNavigatorView)
                        this.listeners.elementAt(i)).onArrowHovered(this, hovered);
            }
        }
    }
    
    public boolean setHovered(boolean hovered) {
        if (!this.canSetHovered(hovered))
            return false;
        // Stored before listeners run, as in setPressed.
        this.hovered = hovered;
        this.fireHovered(hovered);
        this.requestRepaint();
        return true;
    }
    
    /**
     * These flag-only setters report a change but do not repaint.
     */
    public final boolean setClickable(boolean clickable) {
        if (clickable == this.clickable)
            return false;
        this.clickable = clickable;
        return true;
    }
    
    public final boolean setActivatable(boolean activatable) {
        if (activatable == this.activatable)
            return false;
        this.activatable = activatable;
        return true;
    }
    
    public final boolean setHoverable(boolean hoverable) {
        if (hoverable == this.hoverable)
            return false;
        this.hoverable = hoverable;
        return true;
    }
    
    public final boolean isEnabled() {
        return this.enabled;
    }
    
    public final boolean isPressed() {
        return this.pressed;
    }
    
    public final boolean isClickable() {
        return this.clickable;
    }
    
    public final boolean isHovered() {
        return this.hovered;
    }
    
}
