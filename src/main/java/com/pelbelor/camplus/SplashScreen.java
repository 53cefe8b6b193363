/*
 * Shows the splash picture with a timed fade. loadBackground decodes a theme JPEG into
 * outputBuffer, loadForeground reads the overlay image and its position, and drawForeground layers
 * that overlay onto outputBuffer. runFade must come after these, since it blends from
 * backgroundBuffer, filled from the screen surface after both are reset, towards outputBuffer. The
 * fade runs for 400 ms on the calling thread, updating one pixel of each 2x2 block per frame, then
 * copies outputBuffer to the surface.
 */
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

public final class SplashScreen
{
    /**
     * Fade length in milliseconds, set to 400 by the static block.
     */
    private static int fadeDuration;
    /**
     * CamPlus hands this to the softkey screen's main panel for drawing during the splash.
     */
    public IntBitmap outputBuffer;
    private IntBitmap foregroundImage;
    private int foregroundX;
    private int foregroundY;
    private XmlElement resourceTree;
    private IntBitmap backgroundBuffer;
    /**
     * Built on CamPlus.easeTable; runFade maps elapsed milliseconds through it to a weight that
     * must fall in 0..256.
     */
    private RangeMapper fadeCurve;
    /**
     * Which 2x2 position the next frame updates, always kept in 0..3; it is not reset between
     * fades.
     */
    private int phase;

    static {
        SplashScreen.fadeDuration = 400;
    }

    public SplashScreen() {
        this.phase = 0;
        this.fadeCurve = new RangeMapper(CamPlus.easeTable);
        this.backgroundBuffer = new IntBitmap(GameCanvas.getWidth(), GameCanvas.getHeight());
        this.outputBuffer = new IntBitmap(GameCanvas.getWidth(), GameCanvas.getHeight());
    }

    public final void setResourceTree(XmlElement resourceTree) {
       this.resourceTree = resourceTree;
    }

    public final void drawForeground() {
        this.outputBuffer.drawLayer(this.foregroundImage, this.foregroundX, this.foregroundY, 256);
    }

    public final void runFade() {
        this.fadeCurve.setRange(0, SplashScreen.fadeDuration, 0, 256);
        this.fadeCurve.setShift(10);
        final long start = System.currentTimeMillis();
        int elapsed = 0;
        this.backgroundBuffer.reset();
        GameCanvas.surface.reset();
        this.backgroundBuffer.drawLayer(GameCanvas.surface, 0, 0, -1);
        // The loop is time-driven, so slower devices get fewer frames, and each pixel keeps the
        // weight of the last frame that touched it until the final copy.
        while (elapsed < SplashScreen.fadeDuration) {
            elapsed = (int)(System.currentTimeMillis() - start);
            final int weight = this.fadeCurve.map(elapsed);
            final int[] screen = GameCanvas.surface.getPixels();
            final int[] background = this.backgroundBuffer.getPixels();
            final int[] output = this.outputBuffer.getPixels();
            // All three pixel arrays must have equal length and the weight must lie in 0..256;
            // otherwise IllegalArgumentException ends the fade.
            if (background.length != output.length || background.length != screen.length || weight < 0 || weight > 256) {
                throw new IllegalArgumentException();
            }
            final int inverse = 256 - weight;
            final int width;
            final int halfWidth = (width = this.backgroundBuffer.getWidth()) >> 1;
            final int halfHeight = this.backgroundBuffer.getHeight() >> 1;
            // Each frame blends one pixel of every 2x2 block; the phase cycles through the four positions.
            int rowStart;
            int column = rowStart = 0;
            // Starting pixels per phase as (x, y): 0 gives (0,0), 1 gives (1,1), 2 gives (0,1) and
            // 3 gives (1,0), so four frames cover each block once.
            switch (this.phase & 0x3) {
                case 1: {
                    column = 1;
                    rowStart = width;
                    break;
                }
                case 2: {
                    rowStart = width;
                    break;
                }
                case 3: {
                    column = 1;
                    break;
                }
            }
            for (int row = 0; row < halfHeight; row++) {
                int index = rowStart + column;
                for (int col = 0; col < halfWidth; col++) {
                    final int bg = background[index];
                    final int fg = output[index];
                    // Blend per channel: (bg*(256-weight) + fg*weight) >> 8. Red and blue share one
                    // multiply under 0xFF00FF and green is done apart, with masks so no carry
                    // reaches a neighbouring channel. With weight 128, bg 0 and fg 255 a channel
                    // gives 127. Alpha is forced to 0xFF.
                    screen[index] = ((bg & 0xFF00FF) * inverse + (fg & 0xFF00FF) * weight & 0xFF00FF00 | (bg & 0xFF00) * inverse + (fg & 0xFF00) * weight & 0xFF0000) >>> 8 | 0xFF000000;
                    index += 2;
                }
                // index has moved 2*halfWidth past the row's first pixel, and adding width minus
                // column lands two rows down; for example, width 240 from index 0 ends at 240 and
                // gives 480.
                rowStart = index + (width - column);
            }
            ++this.phase;
            this.phase &= 0x3;
            GameCanvas.repaintRect(0, 0, GameCanvas.getWidth(), GameCanvas.getHeight());
        }
        // The full copy sets every pixel to outputBuffer, covering any left at a partial weight.
        GameCanvas.surface.drawLayer(this.outputBuffer, 0, 0, -1);
        GameCanvas.repaintRect(0, 0, GameCanvas.getWidth(), GameCanvas.getHeight());
    }

    public final void loadBackground() {
        // Decodes the bg JPEG within its bounds into outputBuffer; the stream is closed even when
        // decoding throws, and the exception still propagates.
        final XmlElement node = this.resourceTree.findInAncestors("bg", null, null);
        final Rect bounds = ThemeLoader.getRectangle(node, "bounds");
        final String path = ThemeLoader.themeBasePath + node.getAttribute("src");
        InputStream stream = null;
        try {
            stream = this.getClass().getResourceAsStream(path);
            final JpegDecoder decoder = JpegMarkerReader.parse(stream);
            JpegUtils.decodeJpeg(decoder, bounds, this.outputBuffer, null, 0);
        }
        finally {
            if (stream != null) {
                try {
                    stream.close();
                }
                catch (IOException ex) {
                }
            }
        }
    }

    /**
     * The left and top of the fg bounds go into foregroundX and foregroundY, and drawForeground
     * passes them to drawLayer.
     */
    public final void loadForeground() {
        final XmlElement node = this.resourceTree.findInAncestors("fg", null, null);
        final Rect bounds = ThemeLoader.getRectangle(node, "bounds");
        this.foregroundImage = SurfaceFactory.createSurface(Platform.readResource(ThemeLoader.themeBasePath + node.getAttribute("src")));
        this.foregroundX = bounds.left;
        this.foregroundY = bounds.top;
    }
}
