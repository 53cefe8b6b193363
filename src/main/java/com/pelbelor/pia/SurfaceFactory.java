/*
 * Static facade that turns raw bytes into an IntBitmap through the subclass held in instance.
 */
package com.pelbelor.pia;

import unnamed.IntBitmap;

public abstract class SurfaceFactory {
    protected static SurfaceFactory instance;
    public static IntBitmap createSurface (byte[] pixels) { return instance.decodeSurface (pixels); }
    protected abstract IntBitmap decodeSurface (byte[] pixels);
}
