/*
 * Widget that plays a slide show of the JPEG files in a folder. start lists the files once.
 * showFrame queues an ImageLoader for a wrapped index on the shared static loaderQueue and
 * schedules playTimer, and onTaskFinished keeps the decoded bitmap as nextFrame. The playTimer
 * branch of onStateChanged then swaps it into currentFrame, repaints and, unless paused, loads the
 * next index after frameDelay, so a frame appears only once its delay has passed and its decode
 * has finished. markFailed stops everything, and nothing in this class resets failed.
 */
package unnamed;

import java.util.Vector;

public final class SlideShow extends Widget implements LoadListener, StateListener {
    public final String folder;
    public Vector files = new Vector();
    public ArgbBitmap currentFrame;
    public ArgbBitmap nextFrame;
    public ImageLoader loader;
    public static AnimationQueue loaderQueue = new AnimationQueue();
    public int currentIndex;
    public long frameDelay = 300L;
    /**
     * Starts true, so frames do not advance on their own until setPaused(false, ...) is called
     * while highlighted.
     */
    public boolean paused = true;
    public int orientation;
    public boolean failed;
    public TimeSpinner listenerRef;
    /**
     * This is where the frame is drawn; updateLayout sets its size, swapped for quarter-turn
     * orientations.
     */
    public Rect bounds2 = new Rect();
    /**
     * Both timers report to onStateChanged, which tells them apart by identity: playTimer shows
     * the loaded frame, and delayTimer restarts loading after an unpause.
     */
    public RepeatTask playTimer = new RepeatTask(this);
    public RepeatTask delayTimer = new RepeatTask(this);
    /**
     * Index of the file being loaded; it becomes currentIndex only when its frame is shown.
     */
    public int fileIndex;
    /**
     * Pixel size of the first file, read from its JPEG header; 0 means it has not been read yet.
     */
    public int defaultWidth;
    public int defaultHeight;

    public SlideShow(Widget parent, int index, String folder) {
        this.setParent(parent, index);
        this.folder = folder;
        this.setAttached(true);
        this.setAttached(true);
        this.setVisibleFlag(true);
        this.setSelectableFlag(true);
        this.setFocusableFlag(true);
    }

    /**
     * Returns the files vector itself, which is empty after a failure because markFailed clears
     * it.
     */
    public final Vector start() {
        FileConnection2 conn = null;

        try {
            if (this.failed) {
                throw new IllegalStateException();
            }

            if (this.files.size() == 0) {
                // The cache level is set to 0 for the listing; the finally block re-enables the
                // cache on every path, including when no listing is done.
                ElectricBridge.cacheFile.setLevel(0);
                this.files.removeAllElements();
                conn = FileConnection2.open(this.folder, 1);

                String[] filesArray = conn.list("*.jpg");
                for (int i = 0; i < filesArray.length; ++i) {
                    // Each path is the folder string followed directly by the name, with no
                    // separator inserted.
                    this.files.addElement((new StringBuffer(String.valueOf(this.folder))).append(filesArray[i]).toString());
                }

                if (this.listenerRef != null) {
                    this.listenerRef.onSlideChanged(this);
                }
            }

            // An empty folder goes through the catch, so it marks the show failed like any other
            // error.
            if (this.files.size() == 0) {
                throw new IllegalStateException();
            }
        } catch (Exception e) {
            this.markFailed();
        } finally {
            if (conn != null) {
                conn.create();
            }

            ElectricBridge.cacheFile.setEnabled(true);
        }

        return this.files;
    }

    public final int getFileCount() {
        return this.files.size();
    }

    public final boolean setBoundsIfChanged(Rect bounds) {
        if (!super.setBoundsIfChanged(bounds)) {
            return false;
        } else {
            this.updateLayout();
            return true;
        }
    }

    /**
     * Dropping the shown frame makes paint fall back to the fill until the current index is
     * reloaded in the new orientation.
     */
    public final void setOrientation(int orientation) {
        this.stopAll();
        this.releaseTask();
        this.currentFrame = null;
        this.orientation = orientation;
        this.updateLayout();
        this.showFrame(this.currentIndex, 0L);
    }

    public final void showFrame(int index, long delay) {
        this.releaseTask();
        this.start();
        // The failed check also keeps the modulo below from dividing by zero, since start marks
        // failure whenever files ends up empty.
        if (this.highlighted && !this.failed) {
            // Wraps in both directions: with 5 files, index 5 gives 0, and index -1 gives -1 % 5 =
            // -1, then 4.
            this.fileIndex = index % this.files.size();
            if (this.fileIndex < 0) {
                this.fileIndex += this.files.size();
            }

            Decorator info1 = ElectricBridge.newBitmapInfo();
            Decorator info2 = ElectricBridge.newBitmapInfoFor(this.getBounds());
            this.loader = new ImageLoader((String) this.files.elementAt(this.fileIndex), info1, null, info2, this.orientation);
            this.loader.addListener(this);
            loaderQueue.queue.addElement(this.loader);
            loaderQueue.start();
            // If playTimer fires before decoding ends, onStateChanged returns early and
            // onTaskFinished runs it once the frame is ready.
            TaskScheduler.schedule(this.playTimer, delay);
        }
    }

    public final void setPaused(boolean val, long delay) {
        // Unless paused, the show advances by itself.
        if (val != this.paused && this.highlighted) {
            this.paused = val;
            this.fileIndex = this.currentIndex;
            if (val) {
                // A first frame that is still loading is left to finish; once a frame is showing,
                // the pending next load is dropped.
                if (this.currentFrame != null) {
                    this.releaseTask();
                }
                TaskScheduler.cancel(this.delayTimer);
            } else {
                // The delayTimer branch reloads currentIndex only if no loader is active, and the
                // playTimer branch then continues from there.
                TaskScheduler.scheduleAfter(this.delayTimer, delay);
            }

        }
    }

    public final boolean setHighlighted(boolean highlighted) {
        if (!super.setHighlighted(highlighted)) {
            return false;
        } else {
            // Gaining the highlight loads the current index at once; losing it cancels loading and
            // both timers and drops the shown frame.
            if (highlighted) {
                this.showFrame(this.currentIndex, 0L);
            } else {
                TaskScheduler.cancel(this.delayTimer);
                this.releaseTask();
                this.currentFrame = null;
            }

            return true;
        }
    }

    /**
     * Chooses the image size from the cached first-file size, else from the first file's JPEG
     * header, else from the preview size. It then fits that size into the widget bounds and stores
     * the result in bounds2.
     */
    private void updateLayout() {
        Decorator bitmapInfo = ElectricBridge.newBitmapInfo();
        Rect rectForSlideshow = new Rect();
        if (this.defaultWidth != 0 && this.defaultHeight != 0) {
            rectForSlideshow.setSize(this.defaultWidth, this.defaultHeight);
        } else if (this.files.size() > 0 && !this.failed) {
            FileConnection2 fc = null;

            try {
                fc = FileConnection2.open((String) this.files.elementAt(0), 1);
                byte[] data = fc.readBytes();
                this.defaultWidth = JpegSofReader.readWidth(data, 0);
                this.defaultHeight = JpegSofReader.readHeight(data, 0);
            } catch (Exception e) {
                // markFailed clears files and sets failed before calling updateLayout again, so
                // that nested call takes the preview-size branch.
                this.markFailed();
                this.defaultWidth = ElectricBridge.getPreviewWidth();
                this.defaultHeight = ElectricBridge.getPreviewHeight();
            } finally {
                if (fc != null) {
                    fc.create();
                }
            }

            rectForSlideshow.setSize(this.defaultWidth, this.defaultHeight);
        } else {
            rectForSlideshow.setSize(ElectricBridge.getPreviewWidth(), ElectricBridge.getPreviewHeight());
        }

        bitmapInfo.setBounds(rectForSlideshow);
        Decorator slideshowBitmapInfo;
        (slideshowBitmapInfo = ElectricBridge.newBitmapInfoFor(this.getBounds())).resize(bitmapInfo.getBounds());
        Rect bounds;
        int width = (bounds = slideshowBitmapInfo.getBounds()).getWidth();
        int height = bounds.getHeight();

        // Orientations 1 and 3 are rotated by a quarter turn
        if (this.orientation == 1 || this.orientation == 3) {
            int tmp = width;
            width = height;
            height = tmp;
        }

        this.bounds2.setWidth(width);
        this.bounds2.setHeight(height);
        Decorator.applyStyle(this.getBounds().getRaster(0, 0), this.bounds2, new int[]{24, 25});
    }

    public final void onStateChanged(RepeatTask task) {
        if (task == this.delayTimer) {
            if (!this.paused) {
                if (this.loader == null) {
                    this.showFrame(this.currentIndex, 0L);
                }
            }
        } else if (task == this.playTimer) {
            // The frame is still decoding; onTaskFinished calls back here once it is ready.
            if (this.loader != null) {
                return;
            }

            this.currentFrame = this.nextFrame;
            this.nextFrame = null;
            this.currentIndex = this.fileIndex;
            if (this.listenerRef != null) {
                this.listenerRef.onSlideChanged(this);
            }

            this.stopAll();
            ScreenRoot.scheduleRepaint();
            // While delayTimer is pending, advancing is left to its branch.
            if (!this.paused && !TaskScheduler.isScheduled(this.delayTimer)) {
                this.showFrame(this.currentIndex + 1, this.frameDelay);
            }
        }
    }

    /**
     * Only the current loader counts. An error marks failure, finished drops the loader with no
     * frame, and hasNoSources takes the decoded bitmap as nextFrame and shows it at once if
     * playTimer has already fired.
     */
    public final void onTaskFinished(Selectable selectable) {
        if (selectable == this.loader) {
            if (this.loader.error != null) {
                this.markFailed();
            } else if (this.loader.finished) {
                this.loader = null;
            } else if (this.loader.hasNoSources()) {
                this.nextFrame = (ArgbBitmap) this.loader.target;
                this.updateLayout();
                this.loader = null;
                if (!TaskScheduler.isScheduled(this.playTimer)) {
                    this.onStateChanged(this.playTimer);
                }
            }
        }
    }

    /**
     * Runs once, since failed is checked first; it drops the loader, both frames and both timers
     * and clears files before relayout and un-highlighting.
     */
    private void markFailed() {
        if (!this.failed) {
            this.failed = true;
            if (this.loader != null) {
                this.loader.removeListener(this);
                this.loader = null;
            }

            this.releaseTask();
            this.currentFrame = null;
            this.nextFrame = null;
            TaskScheduler.cancel(this.delayTimer);
            TaskScheduler.cancel(this.playTimer);
            this.files.removeAllElements();
            this.updateLayout();
            this.setHighlighted(false);
            this.setParent(null, 0);
        }
    }

    /**
     * Nothing is marked while bounds2 is empty; otherwise the marking call depends on whether a
     * frame is showing.
     */
    public final void layout() {
        if (!this.bounds2.isEmpty()) {
            if (this.currentFrame != null) {
                this.markDirty(this.bounds2);
            } else {
                this.markDirtyAfter(this.bounds2);
            }
        }
    }

    /**
     * Removes the loader from the shared queue as well as cancelling it, and drops any frame that
     * has loaded but is not yet shown; currentFrame is kept.
     */
    private void releaseTask() {
        if (this.loader != null) {
            loaderQueue.queue.removeElement(this.loader);
            this.loader.cancel();
            this.loader = null;
        }

        TaskScheduler.cancel(this.playTimer);
        this.nextFrame = null;
    }

    /**
     * Without a frame, or after failure, the area is filled instead; the outline is drawn in both
     * cases on a copy of bounds2 that is recycled afterwards.
     */
    public final void paint(ArgbBitmap canvas, boolean opaque) {
        if (this.currentFrame != null && !this.failed) {
            canvas.drawRaster(this.currentFrame, this.bounds2.left, this.bounds2.top, -1);
        } else {
            Painter.fillBounds(canvas, 1073741824, 256);
        }

        Rect rectForSlideshow = Rect.copyOf(this.bounds2);
        Painter.drawFrame(canvas, rectForSlideshow, 1073741824, 256);
        rectForSlideshow.recycle();
    }

}
