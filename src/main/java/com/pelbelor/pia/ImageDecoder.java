/*
 * Turns encoded image bytes into an IntBitmap by letting the platform decode them and copying out
 * the pixels; MainCanvas installs it as SurfaceFactory.instance.
 */
package com.pelbelor.pia;

import javax.microedition.lcdui.Image;

import unnamed.IntBitmap;

final class ImageDecoder
        extends SurfaceFactory {

    ImageDecoder(MainCanvas canvas) {
    }

    protected final IntBitmap decodeSurface(byte[] data) {

        Image platformImage = null;
        IntBitmap result = null;

        try {

            platformImage = Image.createImage(data, 0, data.length);
            result = new IntBitmap(platformImage.getWidth(),
                    platformImage.getHeight());

            platformImage.getRGB(result.getPixels(), 0,
                    platformImage.getWidth(), 0, 0,
                    platformImage.getWidth(), platformImage.getHeight());

            return result;
        } catch (Throwable t) {
            // Any Throwable, including one from a null array or a failed decode, becomes a null
            // result.
            return null;
        }
    }
}
