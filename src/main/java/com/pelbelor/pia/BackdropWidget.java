/*
 * Root repaint manager: paint fills the whole bitmap through CanvasPainter, and GameCanvas hangs
 * the current screen under it.
 */
package com.pelbelor.pia;

import unnamed.CanvasPainter;
import unnamed.IntBitmap;
import unnamed.RepaintManager;

final class BackdropWidget extends RepaintManager {
    BackdropWidget (GameCanvas gameCanvas, IntBitmap bitmap) { super (bitmap); }
    protected final void paint (IntBitmap bmap, boolean paintChildren) {
        CanvasPainter.fillCanvas (bmap, 0xff202020, 0xffffffff);
    }
}
