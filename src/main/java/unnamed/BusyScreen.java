package unnamed;

import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.PaintListener;

/**
 * Provides "please wait" animation for dialogs.
 */
public final class BusyScreen implements PaintListener {
    private static final String[] frameKeys = { "busy" };

    protected ImageBorders background;
    protected Rect bounds;
    /**
     * The arrays hold 5 entries, but only the indices loaded from frameKeys are filled, so
     * frameIndex must stay below frameKeys.length.
     */
    protected IntBitmap frames[] = new IntBitmap[5];
    private Rect frameBounds[] = new Rect[5];
    private IntBitmap buffer;
    private int frameIndex = 0;
    private long startTime;
    private int alpha;

    public BusyScreen() {
        XmlElement icons = ThemeLoader.screen.childNamed("icons");
        background = ThemeLoader.getStretchImage(icons, "bg");
        bounds = ThemeLoader.getRectangle(icons, "bounds");
        Rect frame = new Rect();
        for (int i = 0; i < frameKeys.length; i++) {
            frames[i] = ThemeLoader.getImage(icons, frameKeys[i]);
            frame.setSize(frames[i].getWidth(), frames[i].getHeight());
            frameBounds[i] = SizeConstraint.applyModes(bounds, frame, new int[] { 24, 25 });
        }
        // Holds the screen pixels under bounds, saved in onPaint and copied back in afterPaint.
        buffer = new IntBitmap(bounds.getWidth(), bounds.getHeight());
    }

    /**
     * Enables or disables the animation.
     * @param active  If set to <code>true</code>, the animation is reset and resumed; if <code>false</code>, the animation is disabled.
     */
    public final void setActive(boolean active) {
        if (!active) {
            // 0 disables drawing, and the next onPaint removes this listener.
            alpha = 0;
        } else {
            if (alpha == 256) {
                // 256 means a static full-opacity icon. 255 starts the fade, because onPaint
                // records the start time when it sees 255.
                alpha = 255;
            }
        }
        GameCanvas.addPaintListener(this);
        if (active) {
            GameCanvas.scheduleRepaint();
        } else {
            GameCanvas.flushRepaint();
        }
    }

    public final void start(int animationDelay) {
        frameIndex = 0;
        // At 256 the icon is drawn unfaded and alpha is not recomputed, so the icon stays until
        // setActive is called.
        alpha = 256;
        GameCanvas.addPaintListener(this);
        GameCanvas.flushRepaint();
    }

    public final void afterPaint() {
        GameCanvas.surface.reset();
        GameCanvas.surface.drawLayer(buffer, bounds.left, bounds.top, -1);
    }

    public final void beforePaint() {
    }

    /**
     * Invoked on a fixed interval to update the animation.
     */
    public final void onPaint() {
        // Animate the "please wait" icon.
        if (alpha == 255) {
            startTime = System.currentTimeMillis();
        }
        GameCanvas.dirtyRegion.unionWith(bounds);
        if (alpha > 0) {
            IntBitmap display = GameCanvas.surface;

            // Redraw the icon region to the back buffer.
            buffer.drawRegion(display, bounds, 0, 0, -1);

            // Redraw the region to the front buffer.
            display.reset();
            background.drawInto(display, bounds, alpha);
            display.drawLayer(frames[frameIndex], frameBounds[frameIndex].left, frameBounds[frameIndex].top, alpha);

            if (alpha < 256) {
                // The fade lasts about 200 ms. Example: 100 ms elapsed gives 254 - (100 << 8) /
                // 200 = 254 - 128 = 126. Once alpha reaches 0 or below, the next paint removes the
                // listener.
                alpha = 254 - ((((int)(System.currentTimeMillis() - startTime)) << 8) / 200);
                GameCanvas.scheduleRepaint();
            }
        } else {
            GameCanvas.removePaintListener(this);
        }
    }
}
