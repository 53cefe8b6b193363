/*
 * Shows the JPEG pages of one directory, one at a time, inside a viewport sized from the page and
 * the widget bounds. showPage queues an ImageLoadTask for the wrapped target index on a TaskQueue
 * shared by all instances and arms flipTimer at the same time. The page flips only when both the
 * load has finished and the timer has fired: whichever comes last calls onTimerFired, which moves
 * nextBitmap into currentBitmap. While not paused, each flip queues the following page after
 * flipDelay, giving a slideshow. Any listing or loading error goes through fail, which clears all
 * state, disables the view and detaches it from its parent.
 */
package unnamed;

import com.pelbelor.camplus.CamPlus;
import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.TaskQueue;
import com.pelbelor.pia.TimerListener;

import java.util.Vector;

/**
 * A decorative, self-managing image viewer.
 */
public final class PageView extends Widget implements CompletionListener, TimerListener {
    
    /**
     * Area, in the widget's own coordinates, where the current page is drawn and framed.
     */
    private Rect viewport = new Rect();
    /**
     * currentBitmap is what paint shows; nextBitmap holds a finished load until the flip moves it
     * over.
     */
    private IntBitmap currentBitmap, nextBitmap;
    /**
     * Non-null while a load is pending; the flip waits for it to clear.
     */
    private ImageLoadTask loadTask;
    public final String path;
    /**
     * Full page paths, filled lazily by getPages; empty means not listed yet or failed.
     */
    private Vector pages = new Vector();
    /**
     * Static, so loads from all instances share one queue.
     */
    private static TaskQueue taskQueue = new TaskQueue();
    private long flipDelay = 300;
    /**
     * Starts true, so pages never advance on their own until setPaused(false, ...) is called.
     */
    private boolean paused = true;
    /**
     * Both timers call back onTimerFired, which tells them apart by identity.
     */
    private BacklightTimer flipTimer = new BacklightTimer(this);
    private BacklightTimer resumeTimer = new BacklightTimer(this);
    /**
     * index is the page shown; targetIndex the page being loaded; they are equal when nothing is
     * pending.
     */
    public int index, targetIndex;
    private int rotation;
    /**
     * Set once by fail and never reset here; getPages and showPage stop early while it is set.
     */
    private boolean failed;
    private PageNavigatorView listener;
    /**
     * Cached page size: 0 until known, -1 if no frame header was found.
     */
    private int pageWidth, pageHeight;
    
    public PageView(final Widget parent, final int index, final String dir) {
        this.setParent(parent, index);
        this.path = dir;
        this.setVisible(true);
        this.setVisible(true);
        // activatable, hoverable and clickable must be set for setActivated, setHovered and setPressed to
        // take effect.
        this.setActivatable(true);
        this.setHoverable(true);
        this.setClickable(true);
    }
    
    public final void setListener(final PageNavigatorView navigator) {
        this.listener = navigator;
    }
    
    /**
     * Lists the folder only while pages is empty, so later calls return the cached list without
     * touching the file system.
     */
    public final Vector getPages() {
        FileConnection2 connection = null;
        boolean refresh = false;
        try {
            if (this.failed)
                throw new IllegalStateException();
            if (this.pages.size() == 0) {
                refresh = true;
                CamPlus.busyScreen.start(0);
                this.pages.removeAllElements();
                connection = FileConnection2.open(this.path, 1);
                String[] pagePaths = connection.listChildren("*.jpg");
                for (int i = 0; i < pagePaths.length; ++i) {
                    // A single name that fails the camera file name check aborts the whole
                    // listing, and the catch below turns it into fail.
                    if (!CamPlus.isCameraFileName(pagePaths[i])) {
                        throw new IllegalStateException();
                    }
                    // Child names are appended to path as they are, e.g. path "dir/" and child
                    // "a.jpg" give "dir/a.jpg".
                    this.pages.addElement(new StringBuffer(String.valueOf(this.path)).append(pagePaths[i]).toString());
                }
                if (this.listener != null) {
                    this.listener.onPagerChanged(this);
                }
            }
            if (this.pages.size() == 0) {
                throw new IllegalStateException();
            }
        } catch (Exception ioException) {
            this.fail();
        } finally {
            if (connection != null) {
                connection.close();
            }
            // The busy screen is set active only when this call started it for a listing.
            if (refresh) {
                CamPlus.busyScreen.setActive(true);
            }
        }
        return this.pages;
    }
    
    public final int getCurrentIndex() {
        return this.index;
    }
    
    public final int getTargetIndex() {
        return this.targetIndex;
    }
    
    public final int getRotation() {
        return this.rotation;
    }
    
    public final int getPageCount() {
        return this.pages.size();
    }
    
    public final boolean setBounds(final Rect bounds) {
        if (!super.setBounds(bounds))
            return false;
        this.updateViewport();
        return true;
    }
    
    /**
     * The shown bitmap is dropped and the current page reloaded with no delay, so it is decoded
     * again with the new rotation.
     */
    public final void setRotation(final int rotation) {
        this.requestRepaint();
        this.clearPage();
        this.currentBitmap = null;
        this.rotation = rotation;
        this.updateViewport();
        this.showPage(this.index, 0);
    }
    
    public final void showPage(final int target, final long delay) {
        // Cancels any earlier load and flip first, so at most one load is ever pending.
        this.clearPage();
        this.getPages();
        if (!this.enabled || this.failed)
            return;
        // Wraps both ways, e.g. with 5 pages a target of 5 gives 0 and -1 gives -1 % 5 = -1, then
        // 4.
        this.targetIndex = target % this.pages.size(); // circular!
        if (this.targetIndex < 0)
            this.targetIndex += this.pages.size();
        
        final SizeConstraint unlimitedSize = CamPlus.createUnlimitedSize();
        final SizeConstraint limitedSize = CamPlus.createFittedSize(this.getBounds());
        
        this.loadTask = new ImageLoadTask((String) this.pages.elementAt(this.targetIndex),
                unlimitedSize, null, limitedSize, this.rotation);
        this.loadTask.addListener(this);
        this.taskQueue.getQueue().addElement(this.loadTask);
        this.taskQueue.start();
        
        // The timer runs alongside the load; a delay of 0 lets the page flip as soon as it is
        // decoded.
        Scheduler.scheduleTask(this.flipTimer, delay);
    }
    
    /**
     * currentBitmap is kept, so the old page stays painted until a new one replaces it.
     */
    private void clearPage() {
        if (this.loadTask != null) {
            this.taskQueue.getQueue().removeElement(this.loadTask);
            this.loadTask.cancel();
            this.loadTask = null;
        }
        Scheduler.cancelTask(this.flipTimer);
        this.nextBitmap = null;
    }
    
    public final boolean isPaused() {
        return this.paused;
    }
    
    public final void setPaused(final boolean paused, final long delay) {
        // Repeated values are ignored, as is any call while disabled.
        if (paused == this.paused || !this.enabled)
            return;
        this.paused = paused;
        this.targetIndex = this.index;
        if (!paused) {
            // The resume timer fires at once and, with no load pending, reloads the current page.
            // Each completed flip then queues index + 1 after flipDelay.
            Scheduler.rescheduleTask(this.resumeTimer, 0);
        } else {
            if (this.currentBitmap != null) {
                // Pausing cancels the pending load of the next page, so the slideshow stops on the
                // page already shown.
                this.clearPage();
            }
            Scheduler.cancelTask(this.resumeTimer);
        }
    }
    
    public final boolean setEnabled(final boolean enabled) {
        if (!super.setEnabled(enabled))
            return false;
        if (enabled) {
            // Enabling reloads the current page; disabling drops everything, including the shown
            // bitmap.
            this.showPage(this.index, 0);
        } else {
            Scheduler.cancelTask(this.resumeTimer);
            this.clearPage();
            this.currentBitmap = null;
        }
        return true;
    }
    
    /**
     * Takes the page size from the cache, else from the first page's JPEG frame header, else from
     * the picture size, then fits the viewport inside the widget bounds.
     */
    private void updateViewport() {
        SizeConstraint pageSize = CamPlus.createUnlimitedSize();
        Rect pageBounds = new Rect();
        if (this.pageWidth != 0 && this.pageHeight != 0) {
            pageBounds.setSize(this.pageWidth, this.pageHeight);
        } else if (this.pages.size() > 0 && !this.failed) {
            FileConnection2 connection = null;
            try {
                connection = FileConnection2.open((String) this.pages.elementAt(0), 1);
                byte[] bytes = connection.readAllBytes();
                // read the image size from the JPEG frame header
                int offset = JpegMarkers.findStartOfFrame(bytes, 0, -64);
                // In a JPEG start-of-frame segment the height sits 5 bytes after the marker and
                // the width 7 bytes after, both as 16-bit values.
                this.pageWidth = (offset >= 0 ? ByteUtil.readShort(bytes, offset + 7) : -1);
                offset = JpegMarkers.findStartOfFrame(bytes, 0, -64);
                this.pageHeight = (offset >= 0 ? ByteUtil.readShort(bytes, offset + 5) : -1);
            } catch (Exception ioException) {
                // fail re-enters updateViewport; with pages emptied it takes the screen-size
                // branch, so it does not recurse further.
                this.fail();
                this.pageWidth = CamPlus.getPictureWidth();
                this.pageHeight = CamPlus.getPictureHeight();
            } finally {
                if (connection != null) {
                    connection.close();
                }
            }
            pageBounds.setSize(this.pageWidth, this.pageHeight);
        } else {
            pageBounds.setSize(CamPlus.getPictureWidth(), CamPlus.getPictureHeight());
        }
        pageSize.setMinSize(pageBounds);
        SizeConstraint viewportSize = CamPlus.createFittedSize(this.getBounds());
        // The size fitted to the widget bounds gets the page size as its maximum before being
        // resolved into the viewport size.
        viewportSize.setMaxSize(pageSize.resolveMaxSize());
        Rect viewportBounds = viewportSize.resolveMaxSize();
        final int viewportWidth = viewportBounds.getWidth();
        final int viewportHeight = viewportBounds.getHeight();
        if (this.rotation == 1 || this.rotation == 3) { // quarter turn: swap width and height
            this.viewport.setWidth(viewportHeight);
            this.viewport.setHeight(viewportWidth);
        } else {
            this.viewport.setWidth(viewportWidth);
            this.viewport.setHeight(viewportHeight);
        }
        // The bounds are moved to the origin first, so the viewport is placed relative to the
        // widget itself.
        SizeConstraint.applyModes(this.getBounds().moveOriginTo(0, 0), this.viewport,
                new int[]{24, 25});
    }
    
    public final void onTimerFired(final BacklightTimer timer) {
        if (timer != this.resumeTimer) {
            if (timer != this.flipTimer)
                return;
            // Load still pending: onFinished will call back here once the bitmap is ready.
            if (this.loadTask != null) {
                return;
            }
            this.currentBitmap = this.nextBitmap;
            this.nextBitmap = null;
            this.index = this.targetIndex;
            if (this.listener != null) {
                this.listener.onPagerChanged(this);
            }
            // Repaints and notifies any SlidingPanel listeners that the new page is in place.
            this.register();
            GameCanvas.scheduleRepaint();
            // If the resume timer is still queued it will start the next load itself, so none is
            // queued here.
            if (!this.paused && !Scheduler.containsTask(this.resumeTimer)) {
                this.showPage(this.index + 1, this.flipDelay);
            }
        } else {
            if (!this.paused) {
                if (this.loadTask == null) {
                    this.showPage(this.index, 0);
                }
            }
        }
    }
    
    public final void onFinished(final Status status) {
        // Results of cancelled or replaced tasks are ignored.
        if (status != this.loadTask)
            return;
        if (this.loadTask.getError() != null) {
            this.fail();
            return;
        }
        if (this.loadTask.width > 0) {
            this.pageWidth = this.loadTask.width;
            this.pageHeight = this.loadTask.height;
        }
        // A busy status drops the task reference without taking a bitmap.
        if (this.loadTask.isBusy()) {
            this.loadTask = null;
            return;
        }
        if (!this.loadTask.isIdle())
            return;
        this.nextBitmap = (IntBitmap) this.loadTask.getCanvas();
        this.updateViewport();
        this.loadTask = null;
        // The flip timer has already fired, so the flip happens now; otherwise it waits for the
        // timer.
        if (!Scheduler.containsTask(this.flipTimer)) {
            this.onTimerFired(this.flipTimer);
        }
    }
    
    private void fail() {
        // Runs only once; later errors return straight away.
        if (this.failed)
            return;
        this.failed = true;
        if (this.loadTask != null) {
            this.loadTask.removeListener(this);
            this.loadTask = null;
        }
        this.clearPage();
        this.currentBitmap = null;
        this.nextBitmap = null;
        Scheduler.cancelTask(this.resumeTimer);
        Scheduler.cancelTask(this.flipTimer);
        // Emptied before updateViewport, so that call takes the picture-size branch and does not
        // try to read a page again.
        this.pages.removeAllElements();
        this.updateViewport();
        this.setEnabled(false);
        // Detaching makes Widget.setParent call changed on PairListener listeners, such as the
        // navigator's dialog.
        this.setParent(null, 0);
        GameCanvas.scheduleRepaint();
    }
    
    protected final void onAttached() {
        // Nothing is queued until updateViewport has produced a valid viewport.
        if (!this.viewport.isValid())
            return;
        if (this.currentBitmap != null) {
            this.addDirtyRegion(this.viewport);
        } else {
            this.addPaintRegion(this.viewport);
        }
    }
    
    protected final void paint(final IntBitmap backBuffer, final boolean alpha) {
        // Without a bitmap, or after failure, the area is filled instead; the frame around the
        // viewport is drawn in both cases.
        if (this.currentBitmap != null && !this.failed) {
            backBuffer.drawLayer(this.currentBitmap, this.viewport.left, this.viewport.top, -1);
        } else {
            CanvasPainter.fillCanvas(backBuffer, 1 << 30, 256);
        }
        CanvasPainter.frameRect(backBuffer, this.viewport, 1 << 30, 256);
    }
    
}
