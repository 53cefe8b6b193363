/*
 * Records the key bits after and before one change and, when the scheduler runs it, passes itself
 * to each KeyManager listener. The queries compare the two masks bit by bit; e.g. with keyBits
 * 0110 and prevKeyBits 0011, key 0100 counts as pressed and 0001 as released, while 0010 is
 * neither.
 */
package com.pelbelor.pia;

import unnamed.VectorUtils;

public class KeyChangeEvent implements Task {
    public final int keyBits;
    private int prevKeyBits;
    private KeyManager owner;

    public KeyChangeEvent (KeyManager owner, int keyBits, int prevKeyBits) {
        this.owner = owner;
        this.keyBits = keyBits;
        this.prevKeyBits = prevKeyBits;
    }
    public final void execute () {
	// Listeners are gathered into the shared static vector, which is emptied afterwards so the
	// next event starts from an empty list.
	VectorUtils.appendAll (KeyManager.keyListeners, owner.items);
        for (int i = 0; i < KeyManager.keyListeners.size (); i++) {
            ((KeyListener)KeyManager.keyListeners.elementAt (i)).onKeyStateChanged (this);
        }
        KeyManager.keyListeners.removeAllElements ();
    }
    public final boolean hasPressedKeys () {
        return (keyBits & ~prevKeyBits) != 0;
    }
    public final boolean hasReleasedKeys () {
        return (prevKeyBits & ~keyBits) != 0;
    }
    public final boolean isKeyPressed (int i) {
        return (keyBits & ~prevKeyBits & i) != 0;
    }
    public final boolean isKeyReleased (int i) {
        return (prevKeyBits & ~keyBits & i) != 0;
    }
    public String toString () {
        return super.toString() + " keyBits " + keyBits + "  prevKeyBits " + prevKeyBits;
    }

}
