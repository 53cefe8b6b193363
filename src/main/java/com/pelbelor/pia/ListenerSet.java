/*
 * Base for the singletons that keep an ordered, duplicate-free item list; the static allSets
 * registry gains a set on an add and drops it when a removal empties its list.
 */
package com.pelbelor.pia;

import java.util.Vector;

public abstract class ListenerSet {
    private static Vector allSets = new Vector ();
    protected final Vector items;

    protected ListenerSet (Vector v) { items = v; }
    public final void addItem (Object o) {
        if (!items.contains (o)) {
            items.addElement (o);
            if (!allSets.contains (this)) {
                allSets.addElement (this);
            }
        }
    }
    public final void removeItem (Object o) {
        items.removeElement (o);
        if (items.size () == 0) {
            allSets.removeElement (this);
        }
    }
}
