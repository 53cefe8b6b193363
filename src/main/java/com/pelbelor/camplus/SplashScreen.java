package com.pelbelor.camplus;

import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.Platform;
import com.pelbelor.pia.SurfaceFactory;

import java.io.IOException;
import java.io.InputStream;

import unnamed.IntBitmap;
import unnamed.JpegDecoder;
import unnamed.JpegMarkerReader;
import unnamed.JpegUtils;
import unnamed.RangeMapper;
import unnamed.Rect;
import unnamed.ThemeLoader;
import unnamed.XmlElement;

/**
 * Full-screen splash: the background and foreground are composed into outputBuffer, and runFade
 * then blends the screen toward it. Both buffers are screen-sized.
 */
public final class SplashScreen
{
    private static int fadeDuration;
    public IntBitmap outputBuffer;
    private IntBitmap foregroundImage;
    private int foregroundWidth;
    private int foregroundHeight;
    private XmlElement resourceTree;
    private IntBitmap backgroundBuffer;
    private RangeMapper fadeTimer;
    private int phase;

    static {
        SplashScreen.fadeDuration = 400;
    }

    public SplashScreen() {
        this.phase = 0;
        this.fadeTimer = new RangeMapper(CamPlus.easeTable);
        this.backgroundBuffer = new IntBitmap(GameCanvas.getWidth(), GameCanvas.getHeight());
        this.outputBuffer = new IntBitmap(GameCanvas.getWidth(), GameCanvas.getHeight());
    }

    public final void setResourceTree(XmlElement resourceTree) {
       this.resourceTree = resourceTree;
    }

    public final void drawForeground() {
        this.outputBuffer.drawLayer(this.foregroundImage, this.foregroundWidth, this.foregroundHeight, 256);
    }

    /**
     * Blocks the calling thread for about fadeDuration (400) ms of wall time, redrawing in a busy
     * loop.
     */
    public final void runFade() {
        this.fadeTimer.setRange(0, SplashScreen.fadeDuration, 0, 256);
        this.fadeTimer.setShift(10);
        final long currentTimeMillis = System.currentTimeMillis();
        int n = 0;
        // backgroundBuffer is taken from the reset surface, so the fade starts from that and not
        // from earlier screen content.
        this.backgroundBuffer.reset();
        GameCanvas.surface.reset();
        this.backgroundBuffer.drawLayer(GameCanvas.surface, 0, 0, -1);
        while (n < SplashScreen.fadeDuration) {
            n = (int)(System.currentTimeMillis() - currentTimeMillis);
            final IntBitmap surface = GameCanvas.surface;
            final IntBitmap backgroundBuffer = this.backgroundBuffer;
            final IntBitmap outputBuffer = this.outputBuffer;
            final int map = this.fadeTimer.map(n);
            final int phase = this.phase;
            final int[] pixels = surface.getPixels();
            final int[] pixels2 = backgroundBuffer.getPixels();
            final int[] pixels3 = outputBuffer.getPixels();
            // The three buffers must be the same size and the weight must lie in 0..256.
            if (pixels2.length != pixels3.length || pixels2.length != pixels.length || map < 0 || map > 256) {
                throw new IllegalArgumentException();
            }
            final int n2 = 256 - map;
            final int width;
            final int n3 = (width = backgroundBuffer.getWidth()) >> 1;
            final int height;
            final int n4 = (height = backgroundBuffer.getHeight()) >> 1;
            // Each frame blends one pixel of every 2x2 block; the phase cycles through the four positions.
            int rowStart;
            int n5 = rowStart = 0;
            switch (phase & 0x3) {
                case 1: {
                    n5 = 1;
                    rowStart = width;
                    break;
                }
                case 2: {
                    rowStart = width;
                    break;
                }
                case 3: {
                    n5 = 1;
                    break;
                }
            }
            for (int row = 0; row < n4; row++) {
                int index = rowStart + n5;
                for (int col = 0; col < n3; col++) {
                    final int n7 = pixels2[index];
                    final int n8 = pixels3[index];
                    // Blend per channel: (bg*(256-map) + fg*map) >> 8. Red and blue share one
                    // multiply under 0xFF00FF and green is done apart, with masks so no carry
                    // reaches a neighbouring channel. With map 128, bg 0 and fg 255 a channel
                    // gives 127. Alpha is forced to 0xFF.
                    pixels[index] = ((n7 & 0xFF00FF) * n2 + (n8 & 0xFF00FF) * map & 0xFF00FF00 | (n7 & 0xFF00) * n2 + (n8 & 0xFF00) * map & 0xFF0000) >>> 8 | 0xFF000000;
                    index += 2;
                }
                // Once a row is done, index has moved width cells past the row's first pixel, so
                // this skips a whole row and each pass touches every other row. With width 240 and
                // phase 1 the pass starts at index 241 and the next row at 721.
                rowStart = index + (width - n5);
            }
            ++this.phase;
            this.phase &= 0x3;
            GameCanvas.repaintRect(0, 0, GameCanvas.getWidth(), GameCanvas.getHeight());
        }
        // The last frame may stop with a weight below 256 and only a quarter of the pixels
        // updated, so outputBuffer is copied whole to end exactly on the final image.
        GameCanvas.surface.drawLayer(this.outputBuffer, 0, 0, -1);
        GameCanvas.repaintRect(0, 0, GameCanvas.getWidth(), GameCanvas.getHeight());
    }

    public final void loadBackground() {
        final XmlElement findInAncestors = this.resourceTree.findInAncestors("bg", null, null);
        final Rect rectangle = ThemeLoader.getRectangle(findInAncestors, "bounds");
        final String string2 = ThemeLoader.themeBasePath + findInAncestors.getAttribute("src");
        final IntBitmap outputBuffer = this.outputBuffer;
        final int n = 0;
        InputStream resourceAsStream = null;
        try {
            final JpegDecoder decoder = JpegMarkerReader.parse(resourceAsStream = this.getClass().getResourceAsStream(string2));
            JpegUtils.decodeJpeg(decoder, rectangle, outputBuffer, null, n);
        }
        finally {
            if (resourceAsStream != null) {
                try {
                    resourceAsStream.close();
                }
                catch (IOException ex2) {
                }
            }
        }
    }

    /**
     * The left and top of the fg bounds go into foregroundWidth and foregroundHeight, and
     * drawForeground passes them to drawLayer.
     */
    public final void loadForeground() {
        final XmlElement findInAncestors = this.resourceTree.findInAncestors("fg", null, null);
        final Rect rectangle = ThemeLoader.getRectangle(findInAncestors, "bounds");
        this.foregroundImage = SurfaceFactory.createSurface(Platform.readResource(ThemeLoader.themeBasePath + findInAncestors.getAttribute("src")));
        this.foregroundWidth = rectangle.left;
        this.foregroundHeight = rectangle.top;
    }
}
