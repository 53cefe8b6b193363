/*
 * Shows each drawn region of the shared buffer at once: it asks the canvas to repaint that
 * rectangle, and serviceRepaints waits until paint has run.
 */
package com.pelbelor.pia;

import javax.microedition.lcdui.Canvas;

import unnamed.IntBitmap;

final class RepaintingBuffer extends GameCanvas {

    private MainCanvas canvas;

    RepaintingBuffer(MainCanvas canvas, IntBitmap buffer) {
        super(buffer);
        this.canvas = canvas;
    }

    protected final void drawRegion(int x, int y, int width, int height) {
        canvas.repaint(x, y, width, height);
        canvas.serviceRepaints();
    }
}
