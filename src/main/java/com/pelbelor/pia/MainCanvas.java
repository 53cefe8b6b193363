/*
 * Sets up the application on the MIDP canvas and then forwards platform callbacks into it. The
 * constructor probes system properties into PlatformFlags, installs the storage, platform,
 * surface, key, file-system and pointer-event singletons, and makes the canvas current in
 * full-screen mode. The first showNotify creates a screen-sized buffer shared with
 * GameCanvas.instance and starts the scheduler thread, and paint copies clipped parts of that
 * buffer to the screen. Keys become bit masks for KeyManager, pointer events become codes for
 * EventDispatcher, and hiding or showing the canvas pauses or resumes the scheduler.
 */
package com.pelbelor.pia;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

import unnamed.CameraCapture;
import unnamed.IntBitmap;
import unnamed.MicroFileSystem;
import unnamed.SnapshotEncoder;

public final class MainCanvas
        extends Canvas
        implements Task {

    public final PiaMidlet midlet;

    /**
     * Screen-sized pixels that RepaintingBuffer draws into and paint copies from, created once in
     * the first showNotify.
     */
    private IntBitmap buffer;
    /**
     * Set by the first showNotify so the buffer, the game canvas and the scheduler thread are
     * created only once.
     */
    private boolean started;

    protected MainCanvas(String mainClassName,
            PiaMidlet midlet) {
        this.midlet = midlet;
        new Scheduler(mainClassName, this);

        // Upper byte: device family, lower bits: device features.
        int flags = 0;

        // A missing platform property leaves flags at 0, with no family bit.
        if (System.getProperty("microedition.platform") != null) {

            String platform = System.getProperty("microedition.platform").toLowerCase();

            if (platform.indexOf("sonyericsson") >= 0) {

                flags |= 0x01000000;

                platform = System.getProperty("com.sonyericsson.java.platform");
                if (platform != null) {
                    if (platform.toLowerCase().startsWith("sjp")) {
                        flags |= 4;
                    }
                }

                // Bit 4 is also set when the canvas reports pointer events; otherwise bit 1 if
                // camera.resolutions is defined, else bit 2. Example: a touch device in this
                // family gives 0x01000004.
                if (this.hasPointerEvents()) {
                    flags |= 4;
                } else if (System.getProperty("camera.resolutions") != null) {
                    flags |= 1;
                } else {
                    flags |= 2;
                }
            } else if (platform.indexOf("nokia") >= 0) {

                flags |= 0x02000000;
            } else if (platform.indexOf("wtk") >= 0) {

                flags |= 0x04000000;
            }
        }

        PlatformFlags.flags = flags;

        Storage.instance = new RecordStoreStorage(this);

        Platform.instance = new NokiaPlatform(this);

        new CameraCapture(this);

        SurfaceFactory.instance = new ImageDecoder(this);

        KeyManager.init();

        MicroFileSystem.install();

        // 1: press, 2: release, 4: drag
        int eventFlags = 0;
        // Press and release (3) go together; motion support adds drag, so a full touch screen
        // enables 7.
        if (this.hasPointerEvents()) {
            eventFlags = 3;
        }
        if (this.hasPointerMotionEvents()) {
            eventFlags |= 4;
        }
        EventDispatcher.createInstance(eventFlags);

        // Done last because showing the canvas calls showNotify, which builds the buffer and
        // starts the scheduler thread, so the singletons above are in place first.
        this.setFullScreenMode(true);
        Display.getDisplay(this.midlet).setCurrent(this);
    }

    /**
     * Copies only the clip rectangle of the buffer. Example: a clip at (10, 20) on a 240-wide
     * buffer starts at offset 10 + 20 * 240 = 4810. Alpha is processed only while the snapshot
     * encoder's preview is shown and the camera is ready. Relies on the buffer made in the first
     * showNotify.
     */
    protected final void paint(Graphics g) {

        if (SnapshotEncoder.isPreviewVisible() && CameraCapture.ready) {

            int offset = g.getClipX() + g.getClipY() * this.buffer.getWidth();
            int scanlen = this.buffer.getWidth();
            int x = g.getClipX();
            int y = g.getClipY();
            int width = g.getClipWidth();
            int height = g.getClipHeight();
            // Buffer pixels with alpha below 255 blend with what is already on the screen.
            boolean processAlpha = true;

            g.drawRGB(this.buffer.getPixels(),
                    offset, scanlen,
                    x, y,
                    width, height,
                    processAlpha);
        } else {

            int offset = g.getClipX() + g.getClipY() * this.buffer.getWidth();
            int scanlen = this.buffer.getWidth();
            int x = g.getClipX();
            int y = g.getClipY();
            int width = g.getClipWidth();
            int height = g.getClipHeight();
            // Alpha is ignored here, so each buffer pixel is drawn fully opaque.
            boolean processAlpha = false;

            g.drawRGB(this.buffer.getPixels(),
                    offset, scanlen,
                    x, y,
                    width, height,
                    processAlpha);
        }
    }

    protected final void hideNotify() {
        Scheduler.requestPause();
    }

    protected final void showNotify() {
        // Only the first call sizes the buffer to the canvas, already in full-screen mode, and
        // installs the game canvas; every call resumes the scheduler.
        if (!this.started) {
            this.buffer = new IntBitmap(
                    this.getWidth(),
                    this.getHeight());
            GameCanvas.instance = new RepaintingBuffer(this, this.buffer);
            this.started = true;
            Scheduler.startThread();
        }
        Scheduler.resume();
    }

    protected final void keyPressed(int keyCode) {
        // Each event carries the one bit from mapKey; an unmapped key sends 0.
        KeyManager.instance.pressKeys(this.mapKey(keyCode));
    }

    protected final void keyReleased(int keyCode) {
        KeyManager.instance.releaseKeys(this.mapKey(keyCode));
    }

    protected final void pointerPressed(int x, int y) {
        EventDispatcher.postEvent(1, x, y);
    }

    protected final void pointerReleased(int x, int y) {
        EventDispatcher.postEvent(2, x, y);
    }

    protected final void pointerDragged(int x, int y) {
        EventDispatcher.postEvent(4, x, y);
    }

    // Maps a device key code to the key bit used by the key manager.
    private final int mapKey(int keyCode) {
        // Each result is a distinct power of two so held keys can be OR-ed into one mask; the
        // digits take bits 12 to 21, so KEY_NUM5 gives 1 << 17 = 131072.
        switch (keyCode) {
            case -26:
                return 512;
            case -11:
                return 32;
            case -8:
                return 64;
            case -7:
                return 256;
            case -6:
                return 128;

            case Canvas.KEY_NUM0:
                return 4096;
            case Canvas.KEY_NUM1:
                return 8192;
            case Canvas.KEY_NUM2:
                return 16384;
            case Canvas.KEY_NUM3:
                return 32768;
            case Canvas.KEY_NUM4:
                return 65536;
            case Canvas.KEY_NUM5:
                return 131072;
            case Canvas.KEY_NUM6:
                return 262144;
            case Canvas.KEY_NUM7:
                return 524288;
            case Canvas.KEY_NUM8:
                return 1048576;
            case Canvas.KEY_NUM9:
                return 2097152;

            default: {
                // Any other code goes through the game action, giving 1 up, 2 down, 4 left, 8
                // right, 16 fire, or 0 when none applies.
                int action = this.getGameAction(keyCode);

                if (action == Canvas.UP) {
                    return 1;
                }
                if (action == Canvas.RIGHT) {
                    return 8;
                }
                if (action == Canvas.DOWN) {
                    return 2;
                }
                if (action == Canvas.LEFT) {
                    return 4;
                }
                if (action == Canvas.FIRE) {
                    return 16;
                }
                return 0;
            }
        }

    }

    public final void execute() {
    }
}
