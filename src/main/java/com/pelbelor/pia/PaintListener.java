/*
 * GameCanvas.execute calls each listener's three methods in order once per frame.
 */
package com.pelbelor.pia;

public interface PaintListener {
    void beforePaint ();
    void onPaint ();
    void afterPaint ();
}
