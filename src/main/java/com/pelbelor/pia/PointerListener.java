/*
 * Receives the coordinates of pointer press, release and drag events.
 */
package com.pelbelor.pia;

public interface PointerListener {

    void onPress(int x, int y);

    void onRelease(int x, int y);

    void onDrag(int x, int y);
}
