/*
 * Runs a capture session that saves camera frames either on a fixed interval or when a frame
 * differs enough from the previous one, picked by CamPlus.folderName. handleEvent resets the
 * session flags and shows the wrapper pane; onStateChanged then starts SnapshotEncoder and builds
 * one of two layouts: rotated labels drawn straight into GameCanvas.surface when the encoder frame
 * is narrower than it is tall, or softkey labels and a status line otherwise. A positive softkey
 * press, or key 512, schedules frameTimer, and each onTimerFired encodes, compares, saves, updates
 * the counter and reschedules itself. The running, stopRequested and failed flags decide whether
 * an error shows a message and whether a pause opens a dialog; each stop path calls dispatchEvent,
 * while onDestroy only stops the encoder.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.EventDispatcher;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.PaintListener;
import com.pelbelor.pia.PauseAware;
import com.pelbelor.pia.Platform;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.TimerListener;

/**
 * Registered as a listener on the wrapper (constructor), the scheduler (handleEvent), the softkeys
 * and keys (end of onStateChanged) and the paint list (non-landscape branch of onStateChanged);
 * dispatchEvent removes each of these.
 */
public final class CameraScreen2 extends EventNode implements StateListener, VisibilityListener, KeyListener, PauseAware, PaintListener, TimerListener {
    /**
     * Built from the SoftkeyScreen singleton's content panel at field initialisation, so that
     * singleton has to exist before this class is constructed; the same pane is reused for every
     * session.
     */
    private ViewerPane cameraWrapper = new ViewerPane(SoftkeyScreen.getInstance().contentPanel);
    /**
     * True from the first positive press until teardown. While true the negative softkey is
     * ignored and the positive one stops the session instead of starting it.
     */
    private boolean running;
    /**
     * One timer drives all capture ticks; onTimerFired ignores any other timer, and dispatchEvent
     * cancels this one first.
     */
    private BacklightTimer frameTimer = new BacklightTimer(this);
    /**
     * Null until the first Motion frame arrives; that frame only seeds it, and dispatchEvent
     * clears it so the next session seeds again.
     */
    private MotionDetector motionDetector;
    /**
     * Target spacing between tick starts: the loaded timer time in Timer mode, 1000 ms otherwise.
     */
    private long intervalMillis;
    /**
     * Zero means no frame yet; reset on each start press, filled from the first tick, then passed
     * with every tick's time to saveImage.
     */
    private long startTime;
    /**
     * Set by onPause. Error paths still mark failed but, with this set, skip their message and
     * their own teardown.
     */
    private boolean stopRequested;
    /**
     * Once true, onPause returns without opening its dialog, since the failure has already been
     * handled.
     */
    private boolean failed;
    private int shotCount = 0;
    /**
     * True when the encoder frame is narrower than it is tall. Selects drawing rotated text into
     * GameCanvas.surface instead of using softkey labels and the status label.
     */
    private boolean landscape;
    /**
     * In the landscape branch this is the GameCanvas.surface reference itself, so every fill or
     * copy here changes what is shown after the next repaint.
     */
    private IntBitmap screenImage;
    private BitmapFont bigFont;
    private BitmapFont mediumFont;
    private BitmapFont smallFont;
    /**
     * Surface bounds inset by 4 px on each side; labels are aligned to its edges.
     */
    private Rect contentRect;
    /**
     * actionLabelRect, backLabelRect and numberRect hold the area each item was last drawn in, so
     * the old pixels can be blanked and the union repainted when the item changes.
     */
    private Rect actionLabelRect;
    private Rect backLabelRect;
    private Rect numberRect;
    /**
     * Scratch rect reused to place each rotated label; its value matters only right after it is
     * set.
     */
    private Rect workRect;
    /**
     * Top row for the shot count, just under the counter label.
     */
    private int counterY;
    /**
     * Static, so shared by every instance: first the encoder frame size, then in the non-landscape
     * branch the inset frame area that onPaint fills.
     */
    private static Rect screenRect;

    public CameraScreen2() {
        // Lets onStateChanged run when the wrapper reports its layout.
        this.cameraWrapper.addListener(this);
    }

    /**
     * Entry point for each session. Camera setup waits for onStateChanged on the wrapper, so this
     * only resets the flags, sets the title and shows the page.
     */
    public final void handleEvent(EventNode sender, Object data) {
        this.running = false;
        this.stopRequested = false;
        this.failed = false;
        this.shotCount = 0;
        // == compares string references, so a mode matches only when folderName holds the same
        // instance as the literal. With neither folder the title is left unchanged.
        if (CamPlus.folderName == "Timer/") {
            // Title ids 44 and 41 are the same ids onStateChanged renders as the mode text.
            SoftkeyScreen.getInstance().setTitleId(44);
        } else if (CamPlus.folderName == "Motion/") {
            SoftkeyScreen.getInstance().setTitleId(41);
        }
        SoftkeyScreen.getInstance().showPage(this.cameraWrapper);
        this.cameraWrapper.register();
        // The scheduler listener and the automatic backlight set here are both undone in
        // dispatchEvent.
        Scheduler.addListener(this);
        Platform.setAutoBacklight(true);
        super.handleEvent(sender, data);
    }

    /**
     * Single teardown path for stop, back, failure and pause. It undoes what onStateChanged and
     * handleEvent set up. Encoder errors are swallowed so the backlight reset and the parent
     * dispatch still run.
     */
    public final void dispatchEvent(EventNode target, Object param) {
        // Cancelling first means the frame timer does not fire again for this session while the
        // state below is cleared.
        Scheduler.cancelTask(this.frameTimer);
        GameCanvas.removePaintListener(this);
        this.running = false;
        // Clearing the detector makes the next Motion session seed from its own first frame
        // instead of comparing against this one.
        this.motionDetector = null;
        // onStateChanged turned dirty-region painting off in this mode, so it is turned back on here.
        if (this.landscape) {
            GameCanvas.useDirtyRegion = true;
        }
        // The landscape branch drew straight into GameCanvas.surface, so the whole skin is laid out
        // and repainted again.
        SoftkeyScreen.getInstance().mainPanel.register();
        GameCanvas.flushRepaint();
        // The softkey and key listeners are removed even when onStateChanged failed before adding
        // them.
        Scheduler.removeListener(this);
        SoftkeyScreen.removeSoftkeyListener(this);
        KeyManager.removeListener(this);
        try {
            SnapshotEncoder.setPreviewVisible(false);
            SnapshotEncoder.stop();
        } catch (Throwable ignored) {
        }
        Platform.setAutoBacklight(false);
        // target is null on the failure and low-storage paths and a screen or dialog otherwise; it
        // and param go to EventNode unchanged.
        super.dispatchEvent(target, param);
    }

    /**
     * Used by the encode failure in onTimerFired and by onStateChanged. failed is set before the
     * stopRequested test so a later onPause returns early; when a pause already started teardown,
     * nothing else happens here.
     */
    private void fail() {
        this.failed = true;
        if (this.stopRequested) {
            return;
        }
        // Str id 25 is used for setup and encode failures, id 27 for save failures in
        // onTimerFired.
        CamPlus.showMessage(Str.get(25));
        dispatchEvent(null, null);
    }

    /**
     * Each tick checks storage, encodes a frame, in Motion mode measures change against the
     * previous frame, saves when the change is large enough, then reschedules. Every failure
     * returns before the reschedule, so the loop ends there.
     */
    public final void onTimerFired(BacklightTimer timer) {
        if (timer == this.frameTimer) {
            // Taken before encoding, so the saved timestamp and the reschedule delay both count
            // from the tick start.
            long tickStart = System.currentTimeMillis();
            // Starts at the maximum so a Timer tick, which never measures change, always passes
            // the 0.02 threshold; the first Motion frame, which only seeds the detector, is saved
            // too.
            double changeRatio = Double.MAX_VALUE;
            // Low storage ends the session with its own screen shown over the main menu rather
            // than the generic message.
            if (CamPlus.hasLowStorage()) {
                this.failed = true;
                if (!this.stopRequested) {
                    SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
                    CamPlus.showLowStorage(CamPlus.mainMenu);
                    dispatchEvent(null, null);
                }
                return;
            }
            byte[] snapshot;
            try {
                // In this mode the preview stays shown between ticks and is hidden only for the
                // one encode call.
                if (this.landscape) {
                    SnapshotEncoder.setPreviewVisible(false);
                }
                snapshot = SnapshotEncoder.encodeFrame();
                if (this.landscape) {
                    SnapshotEncoder.setPreviewVisible(true);
                }
                // A null frame is turned into an exception so it takes the same fail() path as an
                // encoder error.
                if (snapshot == null) {
                    throw new IllegalStateException();
                }
            } catch (Throwable e) {
                fail();
                return;
            }
            try {
                // Set once per session, from the first tick that encoded a frame.
                if (this.startTime == 0) {
                    this.startTime = tickStart;
                }
                if (CamPlus.folderName == "Motion/") {
                    if (this.motionDetector == null) {
                        // The detector is built from the first frame's JPEG header.
                        JpegHeaderParser info = JpegHeaderParser.fromBytes(snapshot);
                        this.motionDetector = new MotionDetector(info);
                        // The result of this seeding call is dropped, so changeRatio keeps its
                        // start value and the frame is saved.
                        this.motionDetector.changeRatio(snapshot, JpegHeaderParser.findSosOffset(snapshot));
                    } else {
                        // Later frames are measured from their SOS offset, where the JPEG scan
                        // data starts.
                        changeRatio = this.motionDetector.changeRatio(snapshot, JpegHeaderParser.findSosOffset(snapshot));
                    }
                }
                // For example a ratio of 0.015 skips the save and leaves the counter alone, while
                // 0.02 or more saves and counts the frame.
                if (changeRatio >= 0.02) {
                    boolean saved = CamPlus.saveImage(snapshot, tickStart, this.startTime);
                    if (!saved) {
                        // A false result becomes an exception so it lands in the catch below with
                        // Str id 27.
                        throw new IllegalStateException();
                    }
                    this.shotCount++;
                    drawCounter(this.shotCount, true);
                }
            } catch (Throwable err) {
                // Same rule as fail(): mark failed, and report and tear down only when no pause is
                // already stopping the session.
                this.failed = true;
                if (!this.stopRequested) {
                    CamPlus.showMessage(Str.get(27));
                    dispatchEvent(null, null);
                }
                return;
            }
            // The delay subtracts this tick's own run time, so tick starts stay about
            // intervalMillis apart: with 5000 ms and a 1200 ms tick the next fires after 3800 ms.
            long elapsed = System.currentTimeMillis() - tickStart;
            Scheduler.rescheduleTask(this.frameTimer, this.intervalMillis - elapsed);
        }
    }

    /**
     * Release events are ignored; only presses act. Both branches first drop queued KeyChangeEvent
     * tasks.
     */
    public final void onActivationChanged(Widget source, boolean pressed) {
        if (!pressed) {
            return;
        }
        // Back works only before the session starts; it returns to the timer picker, or to the
        // main menu in Motion mode.
        if (source == SoftkeyScreen.getNegSoftkey() && !this.running) {
            Scheduler.cancelTasksOfType(KeyChangeEvent.class);
            SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
            EventNode target = CamPlus.timePicker;
            if (CamPlus.folderName == "Motion/") {
                target = CamPlus.mainMenu;
            }
            dispatchEvent(target, null);
        } else if (source == SoftkeyScreen.getPosSoftkey()) {
            Scheduler.cancelTasksOfType(KeyChangeEvent.class);
            // A second press while running ends the session through CamPlus.browser.
            if (this.running) {
                GameCanvas.removePaintListener(this);
                SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
                dispatchEvent(CamPlus.browser, null);
                return;
            }
            // From here until teardown any further press takes the stop branch above.
            this.running = true;
            // Cleared so the first tick of this session records a fresh start time.
            this.startTime = 0;
            if (CamPlus.folderName == "Timer/") {
                // hours, minutes, seconds
                byte[] timeData = CamPlus.loadTimerTime();
                // Example: 0 h, 1 min, 30 s gives (0 + 60 + 30) * 1000 = 90000 ms between ticks.
                this.intervalMillis = (timeData[0] * 60 * 60 + timeData[1] * 60 + timeData[2]) * 1000;
            } else {
                // Motion mode samples once a second.
                this.intervalMillis = 1000;
            }
            // The stop label replaces the start label. The union of the old and new areas is
            // repainted, so the old text disappears in one call. Then actionLabelRect keeps only the
            // new label.
            if (this.landscape) {
                CanvasPainter.fillRect(this.screenImage, this.actionLabelRect, 0, -1);
                IntBitmap stopImage = renderText(Str.get(68), this.bigFont);
                // Width and height are swapped because the label is copied rotated onto the
                // surface.
                this.workRect.setSize(stopImage.getHeight(), stopImage.getWidth());
                // Same placement as the start label, centred and on the bottom of contentRect, so
                // the union covers both.
                this.workRect.setLeft((this.screenImage.getWidth() - this.workRect.getWidth()) / 2);
                this.workRect.setBottom(this.contentRect.bottom);
                PixelUtils.copyRotated(stopImage, this.screenImage, this.workRect.left, this.workRect.top);
                Rect stopRect = new Rect(this.workRect);
                this.workRect.unionWith(this.actionLabelRect);
                GameCanvas.repaintRect(this.workRect.left, this.workRect.top, this.workRect.getWidth(), this.workRect.getHeight());
                this.actionLabelRect.copyFrom(stopRect);
                // The back label area is blanked and repainted, as the negative softkey is ignored
                // while running.
                this.workRect.copyFrom(this.backLabelRect);
                CanvasPainter.fillRect(this.screenImage, this.workRect, 0, -1);
                GameCanvas.repaintRect(this.workRect.left, this.workRect.top, this.workRect.getWidth(), this.workRect.getHeight());
            } else {
                // Only the stop label id is given; -1 takes the place of the back label id, in
                // line with back being ignored while running.
                SoftkeyScreen.setSoftkeyLabels(68, -1, -1);
            }
            // The first capture comes 2000 ms after the press whatever the interval; later delays
            // come from onTimerFired.
            Scheduler.rescheduleTask(this.frameTimer, 2000);
        }
    }

    /**
     * stopRequested is set first so an error raised while stopping skips its own message and
     * teardown.
     */
    public final void onPause() {
        this.stopRequested = true;
        // A failed session was already torn down by its error path, since stopRequested was still
        // false then, so no dialog is opened.
        if (this.failed) {
            return;
        }
        SoftkeyScreen.getInstance().setSlideModes(CamPlus.slideFromLeft);
        // Leaves for CamPlus.dialog; the array of integer ids, -1 entries and CamPlus.browser goes
        // to it as param.
        dispatchEvent(
                CamPlus.dialog,
                new Object[]{
                        new Integer(48),
                        new Integer(23),
                        new Integer(62),
                        new Integer(-1),
                        new Integer(-1),
                        CamPlus.browser,
                        null,
                        null
                }
        );
    }

    /**
     * Only hides the preview and stops the encoder; listeners and flags are left to dispatchEvent.
     * Errors are swallowed as in dispatchEvent.
     */
    public final void onDestroy() {
        try {
            SnapshotEncoder.setPreviewVisible(false);
            SnapshotEncoder.stop();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Renders text into a new bitmap, adds a 1 px outline around bright glyph pixels, then removes
     * stray outline pixels. Callers copy the result rotated onto the surface.
     */
    private static IntBitmap renderText(String text, BitmapFont font) {
        // A 2 px margin on every side (4 per axis) keeps outline pixels around edge glyph pixels
        // inside the bitmap; height spans the font's whole min-to-max y offset range.
        IntBitmap bitmap = new IntBitmap(font.measureWidth(text) + 4, font.getMaxYOffset() - font.getMinYOffset() + 4);
        CanvasPainter.fillCanvas(bitmap, 0, -1);
        // A baseline at -minYOffset + 2 puts the highest glyph pixel on row 2, the top of the text
        // area.
        font.drawString(text, bitmap, 2, -font.getMinYOffset() + 2, -1, 256);
        int[] pixels = bitmap.getPixels();
        int width = bitmap.getWidth();
        int rightBound = bitmap.getWidth() - 1;
        int outline = -13619152;
        // Mark empty pixels next to bright glyph pixels as outline
        int index = width + 1;
        for (int row = 1; row < bitmap.getHeight() - 1; ++row) {
            for (int i = 1; i < rightBound; ++i) {
                if (pixels[index] == 0
                        && ((pixels[index - 1] & 0xFF) > 90
                        || (pixels[index + 1] & 0xFF) > 90
                        || (pixels[index - width] & 0xFF) > 90
                        || (pixels[index + width] & 0xFF) > 90)) {
                    pixels[index] = outline;
                }
                ++index;
            }
            // The inner loop stops before the last column, so +2 steps over it and the next row's
            // first column.
            index += 2;
        }
        // Drop outline pixels that touch only a single faint neighbour
        int neighborCount = 0;
        int neighborIdx = 0;
        index = width + 1;
        // Neighbours here are any non-zero pixel, outline ones included; neighborIdx keeps the
        // last one found, which is the only one when the count is 1.
        for (int row = 1; row < bitmap.getHeight() - 1; ++row) {
            for (int i = 1; i < rightBound; ++i) {
                if (pixels[index] == outline) {
                    neighborCount = 0;
                    if (pixels[index - 1] != 0) {
                        neighborIdx = index - 1;
                        ++neighborCount;
                    }
                    if (pixels[index + 1] != 0) {
                        neighborIdx = index + 1;
                        ++neighborCount;
                    }
                    if (pixels[index - width] != 0) {
                        neighborIdx = index - width;
                        ++neighborCount;
                    }
                    if (pixels[index + width] != 0) {
                        neighborIdx = index + width;
                        ++neighborCount;
                    }
                    // Example: if the only non-zero neighbour has low byte 100 the outline pixel
                    // is cleared; at 200 it stays, and with two or more neighbours it always
                    // stays.
                    if (neighborCount == 1 && (pixels[neighborIdx] & 0xFF) < 120) {
                        pixels[index] = 0;
                    }
                }
                ++index;
            }
            index += 2;
        }
        return bitmap;
    }

    /**
     * Runs once the wrapper is laid out. Key and event input stay suspended while setup runs, and
     * any throwable along the way resumes them and ends in fail().
     */
    public final void onStateChanged(Widget source, boolean laidOut) {
        if (!laidOut) {
            return;
        }
        if (source == this.cameraWrapper) {
            try {
                KeyManager.setSuspended(true, true);
                EventDispatcher.setSuspended(true);
                SoftkeyScreen.setSoftkeyLabels(-1, -1, -1);
                // The busy screen is active only around encoder start; the catch below deactivates
                // it too in case start throws.
                CamPlus.busyScreen.start(0);
                SnapshotEncoder.start(true);
                CamPlus.busyScreen.setActive(false);
                // Used only by the non-landscape branch to fit the preview.
                Rect wrapBounds = this.cameraWrapper.getScreenBounds();
                // Frame size from the encoder; its shape picks the branch below.
                screenRect = new Rect(SnapshotEncoder.width, SnapshotEncoder.height);
                if (screenRect.getWidth() < screenRect.getHeight()) {
                    this.landscape = true;
                    // Dirty-region tracking is off while drawing straight into the surface;
                    // dispatchEvent turns it back on.
                    GameCanvas.useDirtyRegion = false;
                    this.workRect = new Rect();
                    this.numberRect = new Rect();
                    this.bigFont = ThemeLoader.getFont(ThemeLoader.screen, "big");
                    this.mediumFont = ThemeLoader.getFont(ThemeLoader.screen, "medium");
                    this.smallFont = ThemeLoader.getFont(ThemeLoader.screen, "small");
                    this.screenImage = GameCanvas.surface;
                    this.screenImage.reset();
                    // For a 240 x 320 surface this gives (4, 4) to (235, 315) after the inset
                    // below.
                    this.contentRect = new Rect(this.screenImage.getWidth(), this.screenImage.getHeight());
                    this.contentRect.left += 4;
                    this.contentRect.top += 4;
                    this.contentRect.right -= 4;
                    this.contentRect.bottom -= 4;
                    this.actionLabelRect = new Rect();
                    this.backLabelRect = new Rect();
                    CanvasPainter.fillCanvas(this.screenImage, -16777216, -1);
                    // A backdrop is made from the busy screen's background with its first frame
                    // centred on it, then rotated and drawn centred on the surface.
                    BusyScreen busy = CamPlus.busyScreen;
                    Rect frameRect = new Rect();
                    frameRect.setSize(busy.bounds.getWidth(), busy.bounds.getHeight());
                    IntBitmap bitmap = new IntBitmap(frameRect.getWidth(), frameRect.getHeight());
                    busy.background.drawInto(bitmap, frameRect, 256);
                    Surface firstFrame = busy.frames[0];
                    bitmap.drawLayer(firstFrame, (frameRect.getWidth() - firstFrame.getWidth()) / 2, (frameRect.getHeight() - firstFrame.getHeight()) / 2, 256);
                    Surface rotated = PixelUtils.rotate(bitmap);
                    GameCanvas.surface.drawLayer(rotated, (GameCanvas.surface.getWidth() - rotated.getWidth()) / 2, (GameCanvas.surface.getHeight() - rotated.getHeight()) / 2, 256);
                    PixelUtils.clearAlpha(this.screenImage, 0);
                    // The edge strips use fixed coordinates, two 3 px columns at x 0-2 and 237-239
                    // over rows 0-319, not screenImage's size; each gets a line on its inner edge.
                    this.workRect.set(0, 0, 2, 319);
                    CanvasPainter.fillGradient(this.screenImage, this.workRect, true, 1, -521208, -680960, -1);
                    CanvasPainter.drawVerticalLine(this.screenImage, this.workRect.right, this.workRect.top, this.workRect.bottom, 1073741824, 256);
                    this.workRect.set(237, 0, 239, 319);
                    CanvasPainter.fillGradient(this.screenImage, this.workRect, true, 1, -521208, -680960, -1);
                    CanvasPainter.drawVerticalLine(this.screenImage, this.workRect.left, this.workRect.top, this.workRect.bottom, 1073741824, 256);
                    // With neither folder the mode text stays empty.
                    String modeText = "";
                    if (CamPlus.folderName == "Timer/") {
                        modeText = Str.get(44);
                    } else if (CamPlus.folderName == "Motion/") {
                        modeText = Str.get(41);
                    }
                    IntBitmap modeImage = renderText(modeText, this.bigFont);
                    // Swapped size as for every rotated label; placed at the top-right of
                    // contentRect.
                    this.workRect.setSize(modeImage.getHeight(), modeImage.getWidth());
                    this.workRect.setRight(this.contentRect.right);
                    this.workRect.setTop(this.contentRect.top);
                    PixelUtils.copyRotated(modeImage, this.screenImage, this.workRect.left, this.workRect.top);
                    IntBitmap counterLabel = renderText(Str.get(32), this.mediumFont);
                    this.workRect.setSize(counterLabel.getHeight(), counterLabel.getWidth());
                    this.workRect.setLeft(this.contentRect.left);
                    this.workRect.setTop(this.contentRect.top);
                    PixelUtils.copyRotated(counterLabel, this.screenImage, this.workRect.left, this.workRect.top);
                    // With top 4, bottom + top - 2 equals bottom + 2, leaving one blank row under
                    // the label: label rows 4-30 give counterY 32.
                    this.counterY = this.workRect.bottom + this.contentRect.top - 2;
                } else {
                    this.landscape = false;
                    CamPlus.savePortCam(true);
                    // screenRect is read after these three calls for the preview position and
                    // size.
                    SizeConstraint.applyMode(wrapBounds, screenRect, 3);
                    SizeConstraint.applyMode(wrapBounds, screenRect, 24);
                    SizeConstraint.applyMode(wrapBounds, screenRect, 25);
                    SnapshotEncoder.setPreviewLocation(screenRect.left, screenRect.top);
                    SnapshotEncoder.setPreviewSize(screenRect.getWidth(), screenRect.getHeight());
                    // Insetting after the preview is placed makes the wrapper's frame 4 px inside
                    // the preview on each side.
                    screenRect.left += 4;
                    screenRect.right -= 4;
                    screenRect.top += 4;
                    screenRect.bottom -= 4;
                    this.cameraWrapper.setFrameRect(screenRect);
                    this.cameraWrapper.getStatusLabel().setVisibleRecursive(true);
                    // onPaint is called at once so the frame area is filled right away rather than
                    // on the next paint.
                    GameCanvas.addPaintListener(this);
                    onPaint();
                }
                // The preview is shown in both layouts; in landscape, onTimerFired hides it only
                // around each encode.
                SnapshotEncoder.setPreviewVisible(true);
                SnapshotEncoder.setEncoding(CamPlus.findPictureEncoding());
                // draw is false because the landscape branch repaints the whole surface further
                // down; the other branch ignores the flag.
                drawCounter(this.shotCount, false);
                if (this.landscape) {
                    char TEXT_START = 67;
                    // Ids 67 and 56 are the same start and back ids the other branch gives to the
                    // softkeys.
                    IntBitmap startImage = renderText(Str.get(TEXT_START), this.bigFont);
                    this.workRect.setSize(startImage.getHeight(), startImage.getWidth());
                    this.workRect.setLeft((this.screenImage.getWidth() - this.workRect.getWidth()) / 2);
                    this.workRect.setBottom(this.contentRect.bottom);
                    PixelUtils.copyRotated(startImage, this.screenImage, this.workRect.left, this.workRect.top);
                    // actionLabelRect remembers the start label so the stop label can replace it.
                    // backLabelRect does the same for the back label.
                    this.actionLabelRect.copyFrom(this.workRect);
                    char TEXT_BACK = 56;
                    IntBitmap backImage = renderText(Str.get(TEXT_BACK), this.smallFont);
                    this.workRect.setSize(backImage.getHeight(), backImage.getWidth());
                    this.workRect.setRight(this.contentRect.right);
                    this.workRect.setBottom(this.contentRect.bottom);
                    PixelUtils.copyRotated(backImage, this.screenImage, this.workRect.left, this.workRect.top);
                    this.backLabelRect.copyFrom(this.workRect);
                    // One full-surface repaint shows every label drawn above, the counter
                    // included.
                    GameCanvas.repaintRect(0, 0, this.screenImage.getWidth(), this.screenImage.getHeight());
                } else {
                    char TEXT_START = 67;
                    char TEXT_BACK = 56;
                    SoftkeyScreen.setSoftkeyLabels(TEXT_START, TEXT_BACK, -1);
                }
                // Softkey and key listeners are added only after setup succeeds, so no press
                // reaches onActivationChanged while setup is incomplete.
                KeyManager.setSuspended(false, true);
                EventDispatcher.setSuspended(false);
                SoftkeyScreen.addSoftkeyListener(this);
                KeyManager.addListener(this);
            } catch (Throwable e) {
                // busyScreen is deactivated here too because the throw may come before its
                // deactivation above.
                CamPlus.busyScreen.setActive(false);
                KeyManager.setSuspended(false, true);
                EventDispatcher.setSuspended(false);
                fail();
            }
        }
    }

    /**
     * Shows count; in landscape, draw decides whether the changed area is repainted now.
     */
    private void drawCounter(int count, boolean draw) {
        if (this.landscape) {
            // Blanks the previous number; numberRect starts as new Rect(), with right and bottom
            // -1.
            CanvasPainter.fillRect(this.screenImage, this.numberRect, 0, -1);
            IntBitmap countImage = renderText(Integer.toString(count), this.mediumFont);
            this.workRect.setSize(countImage.getHeight(), countImage.getWidth());
            this.workRect.setLeft(this.contentRect.left);
            this.workRect.setTop(this.counterY);
            PixelUtils.copyRotated(countImage, this.screenImage, this.workRect.left, this.workRect.top);
            Rect countRect = new Rect(this.workRect);
            // The union covers both the old and the new number, so one repaint removes any part of
            // the old one the new one does not cover.
            this.workRect.unionWith(this.numberRect);
            if (draw) {
                GameCanvas.repaintRect(this.workRect.left, this.workRect.top, this.workRect.getWidth(), this.workRect.getHeight());
            }
            // Only the new number's area is kept for the next call.
            this.numberRect.copyFrom(countRect);
        } else {
            // The status text is built from the format "%i %d" with id 32 and the count;
            // flushRepaint shows it at once.
            this.cameraWrapper.getStatusLabel().setFormattedText("%i %d", new Object[]{new Integer(32), new Integer(count)});
            GameCanvas.flushRepaint();
        }
    }

    /**
     * Registered only in the non-landscape branch; resets the surface and fills screenRect, the
     * inset frame area.
     */
    public final void onPaint() {
        GameCanvas.surface.reset();
        CanvasPainter.fillRect(GameCanvas.surface, screenRect, 0, -1);
    }

    /**
     * No work is needed before or after a paint.
     */
    public final void beforePaint() {
    }

    public final void afterPaint() {
    }

    public final void onKeyStateChanged(KeyChangeEvent evt) {
        // Key 512 acts like a press of the positive softkey, so it both starts and stops a
        // session.
        if (evt.isKeyPressed(512)) {
            onActivationChanged(SoftkeyScreen.getPosSoftkey(), true);
        }
    }
}
