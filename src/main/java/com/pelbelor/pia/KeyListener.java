/*
 * Receives a KeyChangeEvent on the scheduler thread each time KeyManager's key bits change.
 */
package com.pelbelor.pia;

public interface KeyListener {
    void onKeyStateChanged(KeyChangeEvent event);
}
