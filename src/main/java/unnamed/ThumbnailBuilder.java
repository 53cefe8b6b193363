package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.TimerListener;

import java.util.Vector;

import javax.microedition.io.Connector;

/**
 * Event handler that converts a directory of JPG thumbnails into an animated GIF.
 */
public class ThumbnailBuilder extends EventNode implements StateListener, VisibilityListener, TimerListener {
    /**
     * One firing of this timer encodes one frame; onTimerFired reschedules it until the list is
     * empty, and releaseResources cancels it.
     */
    private BacklightTimer tick = new BacklightTimer(this);
    private Vector fileList;

    private String sourceDir;   /** Source directory name. */
    private int fileCount;      /** Number of files in the source directory. */

    private String outputPath;  /** Output GIF path name. */
    private GifEncoder encoder; /** Accumulates frames as they are loaded. */

    private SizeConstraint sourceRegion;
    private SizeConstraint frameRegion;

    private boolean failed;     /** Flag set when the process was aborted by an exception. */
    private ProgressBarView progress;
    private FileConnection2 outputFile;

    private boolean lowStorage;
    private boolean cancelled;

    public ThumbnailBuilder() {
        new RangeModel();
        sourceRegion = new SizeConstraint();
        frameRegion = new SizeConstraint();
    }

    /**
     * Initiates the event handler when a request is received.
     * @param sender The EventNode that dispatched the event.
     * @param data The user data associated with the event.
     * The user data must be the full path name of a directory containing JPG thumbnails.
     */
    public final void handleEvent(EventNode sender, Object data) {
        // The cast fails for anything but a String. The path must end with a separator: file names
        // are appended to it directly, and the output name is taken after dropping its last
        // character.
        sourceDir = (String)data;
        progress = new ProgressBarView(SoftkeyScreen.getDialogScreen().contentPanel, Str.get(11));
        int[] slideModes = SoftkeyScreen.getDialogScreen().mainPanel.getParent() == null ? null : CamPlus.slideFromBelow;
        SoftkeyScreen.getDialogScreen().contentPanel.setSlideModes(slideModes);
        progress.addListener(this);
        SoftkeyScreen.getDialogScreen().showPage(progress);
        progress.register();
        SoftkeyScreen.getDialogScreen().setTitleId(7);
        super.handleEvent(sender, data);
    }

    /**
     * Closes the request and forwards an event to the message dialog.
     * @param target The EventNode the event is forwarded to.
     * @param data The user data the event was configured with.
     */
    public final void dispatchEvent(EventNode target, Object data) {
        // Cleared on every close path, whatever the outcome.
        CamPlus.memstickSaveDisabled = false;
        // The flags are checked in priority order: cancel, then low storage, then failure. Only a
        // clean run gets the confirmation dialog. On cancel, the page is hidden and nothing is
        // forwarded.
        if (cancelled) {
            SoftkeyScreen.getDialogScreen().showPage(null);
            target = null;
            data = null;
        } else if (lowStorage) {
            // Disk full.
            CamPlus.showLowStorage(null);
        } else if (failed) {
            CamPlus.showMessage(Str.get(27));
        } else {
            // Show a confirmation dialog.
            target = CamPlus.dialog;
            data = new Object[] {
                    new Object[] { "%i\n\n%s", new Object[] { new Integer(8), CamPlus.toFullPath(outputPath) } },
                    new Integer(7), new Integer(62),
                    new Integer(-1), new Integer(-1),
                    null, null, null
            };
        }
        super.dispatchEvent(target, data);
    }

    /**
     * Releases any dialog resources used by the handler and closes the application buffers.
     * @param aborted Flag set to true if the task was cancelled or failed, or false if the operation finished normally.
     */
    private void releaseResources(boolean aborted) {
        // Pause is re-enabled and the timer cancelled first, so no further frame is encoded while
        // the encoder is being finished.
        Scheduler.setPauseDisabled(false);
        Scheduler.cancelTask(tick);
        try {
            // The encoder is still null if no frame was written, for example on an empty directory
            // or an abort before the first frame.
            if (encoder != null) {
                encoder.finish();
            }
            encoder = null;
        } catch (Throwable ignored) {
            encoder = null;
            // An error while finishing the encoder turns a normal completion into a failure
            // report.
            failed = true;
        } finally {
            try {
                if (outputFile != null) {
                    // Called only on the abort paths: cancel, failure and low storage.
                    if (aborted) {
                        outputFile.delete();
                    }
                    outputFile.close();
                }
            } catch (Throwable ignored) {
                failed = true;
            } finally {
                try {
                    if (outputFile != null) {
                        outputFile.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        }
        // dispatchEvent reads cancelled, lowStorage and failed to choose its message, so they
        // must be set before this call.
        dispatchEvent(null, null);
    }

    /**
     * Invoked from the OK/Cancel menu softkey listener when the handler must be cancelled.
     * @param caller The soft-key menu that user has selected.
     * @param focused Flag set to true if the menu has acquired input focus.
     */
    public final void onActivationChanged(Widget caller, boolean focused) {
        if (focused) {
            if (caller == SoftkeyScreen.getNegSoftkey()) {
                // Set before releasing, so dispatchEvent takes the cancel branch and not the
                // confirmation.
                cancelled = true;
                releaseResources(true);
            }
        }
    }

    /**
     * Invoked when the job is started.
     * @param caller The widget that initiated the job.
     * @param started Flag set to true if the job was started (or false if it finished or was cancelled).
     */
    public final void onStateChanged(Widget caller, boolean started) {
        if (caller == progress) {
            if (started) {
                SoftkeyScreen.setSoftkeyLabels(-1, 57, -1);
                SoftkeyScreen.addSoftkeyListener(this);
                Scheduler.setPauseDisabled(true);

                // Load a list of all files to be included in the animated GIF.
                fileList = new Vector();
                FileConnection2 folder = null;
                try {
                    folder = FileConnection2.open(sourceDir, Connector.READ);
                    String[] images = folder.listChildren("*.jpg");
                    for (int i = 0; i < images.length; i++) {
                        // Example: "/x/clip1/" plus "a.jpg" gives "/x/clip1/a.jpg". An empty
                        // listing leaves the list empty.
                        fileList.addElement(sourceDir + images[i]);
                    }
                } catch (Throwable ignored) {
                    failed = true;
                    releaseResources(true);
                    // Returns so no output file is opened after a listing failure.
                    return;
                } finally {
                    if (folder != null) {
                        folder.close();
                    }
                }
                try {
                    fileCount = fileList.size();

                    // Open an output stream for the animated GIF.
                    outputPath = CamPlus.getPictureDir();
                    // Example: "/x/Motion/clip1/" becomes "/x/Motion/clip1", then "clip1", so the
                    // output is the picture directory plus "clip1.gif".
                    String videoName = sourceDir.substring(0, sourceDir.length() - 1);
                    videoName = videoName.substring(videoName.lastIndexOf('/') + 1, videoName.length());
                    outputPath += videoName + ".gif";
                    outputFile = FileConnection2.open(outputPath, Connector.READ_WRITE);
                    // Any earlier GIF with the same name is removed before frames are written.
                    outputFile.create();

                    Scheduler.scheduleTask(tick, 0L);
                    Rect targetSize = CamPlus.createScreenBounds();
                    sourceRegion.setMaxSize(null);
                    sourceRegion.setFilters(null);
                    frameRegion.setMinSize(targetSize);
                    frameRegion.setFilters(new int[] { 3 });
                } catch (Throwable ignored) {
                    failed = true;
                    releaseResources(true);
                }
            } else {
                SoftkeyScreen.removeSoftkeyListener(this);
            }
        }
    }

    /**
     * Invoked by the underlying timer object.
     * @param timer The underlying timer daemon.
     */
    public final void onTimerFired(BacklightTimer timer) {
        if (timer == tick) {
            try {
                // An empty list skips encoding and ends normally at the size check below, with no
                // encoder created.
                if (fileList.size() > 0) {
                    // Verify disk space before writing the next file.
                    if (CamPlus.hasLowStorage()) {
                        // Checked before each frame. Setting lowStorage makes dispatchEvent
                        // take the low-storage branch.
                        lowStorage = true;
                        releaseResources(true);
                        return;
                    }
                    // Load the source bitmap to be appended to the animated GIF.
                    ImageLoadTask bitmapLoader = new ImageLoadTask((String)fileList.elementAt(0), sourceRegion, null, frameRegion, 0);
                    // The head is removed at once, so the list size is the count of frames still
                    // to encode. The progress value relies on this.
                    fileList.removeElementAt(0);

                    // Wait for the bitmap to be loaded.
                    IntBitmap canvas = null;
                    // Spins while isReady() returns true and keeps the first canvas obtained. If
                    // the loop body never runs, canvas stays null and the next use throws, which
                    // the catch below reports as a failure.
                    while (bitmapLoader.isReady()) {
                        if (canvas == null) {
                            canvas = (IntBitmap)bitmapLoader.getCanvas();
                        }
                    }

                    // Created lazily from the first frame, so that frame's width and height fix
                    // the GIF size for all later frames.
                    if (encoder == null) {
                        encoder = new GifEncoder(canvas.getWidth(), canvas.getHeight(), outputFile.openOutputStream(), new NeuQuant(15));
                    }
                    // Write the next frame.
                    encoder.addFrame(canvas.getPixels(), 25);
                    // Example: with fileCount 4 and 3 files left, progress is 1 - 3/4 = 0.25. The
                    // last frame gives 1.0. fileCount is non-zero here because the list was
                    // non-empty.
                    progress.setProgress(1.0f - (float)fileList.size() / fileCount);
                }
                if (fileList.size() == 0) {
                    // false marks normal completion, which leads to the confirmation dialog.
                    releaseResources(false);
                } else {
                    // Only one frame is encoded per firing, so other scheduled work can run
                    // between frames.
                    Scheduler.scheduleTask(tick, 0);
                }
            } catch (Throwable ignored) {
                failed = true;
                // Any error during a frame, including I/O or a null canvas, aborts the whole
                // conversion.
                releaseResources(true);
            }
        }
    }
}
