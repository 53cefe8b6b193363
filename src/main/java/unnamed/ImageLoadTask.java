/*
 * Loads an image in steps, one per isReady call. The first call opens the source and starts a
 * chunked read into a buffer the size of the file. Later calls return true while reading goes on,
 * then one step parses the size and markers for a TileRenderer, whose progress isReady reports
 * from then on. A set decoder means reading, a set frameDecoder means rendering, and neither means
 * idle; completion, cancel and errors all end in release.
 */
package unnamed;

import java.util.Vector;

/**
 * Loads and decodes a jpeg image step by step
 */

public final class ImageLoadTask implements CompletionListener, Status {
	private BufferedStreamReader decoder;
	private TileRenderer frameDecoder;
	private byte[] buffer;
	private Vector listeners = new Vector();
	private Surface canvas;
	private SizeConstraint regionQueue;
	private SizeConstraint dirtyRegions;
	private int mode;
	private String source;
	private boolean cancelled;
	private boolean firstRun = true;
	private Throwable error;
	public int width;
	public int height;
	
	public ImageLoadTask(String source, SizeConstraint regionQueue, Surface canvas, SizeConstraint dirtyRegions, int mode) {
		this.source = source;
		this.canvas = canvas;
		this.dirtyRegions = dirtyRegions;
		this.regionQueue = regionQueue;
		this.mode = mode;
	}
	
	public final Surface getCanvas() {
		return this.canvas;
	}
	
	public final void addListener(CompletionListener listener) {
		this.listeners.addElement(listener);
	}
	
	public final void removeListener(CompletionListener listener) {
		this.listeners.removeElement(listener);
	}
	
	public final Throwable getError() {
		return this.error;
	}
	
	public final void cancel() {
		// Before the first isReady the task counts as idle, so cancelling then does nothing.
		if (!this.cancelled && !this.isIdle()) {
			this.cancelled = true;
			this.release();
		}
	}
	
	public final boolean isBusy() {
		return this.cancelled;
	}
	
	public final boolean isIdle() {
		return this.decoder == null && this.frameDecoder == null;
	}
	
	/**
	 * Listeners run while the canvas is still set, so they must take it in onFinished. The list is
	 * then nulled, so a second release notifies no one.
	 */
	private void release() {
		if (this.decoder != null) {
			this.decoder.closeIfDone();
		}
		if (this.frameDecoder != null) {
			this.frameDecoder.cancel();
		}
		this.decoder = null;
		this.frameDecoder = null;
		this.buffer = null;
		if (this.listeners != null) {
			int i = 0;
			while (i < this.listeners.size()) {
				((CompletionListener) this.listeners.elementAt(i)).onFinished(this);
				i++;
			}
		}
		this.listeners = null;
		this.canvas = null;
	}
	
	public final boolean isReady() {
		boolean ret;
		try {
			if (this.firstRun) {
				this.firstRun = false;
				FileConnection2 connection = FileConnection2.open(this.source, 1);
				int size = (int) connection.getSize();
				this.buffer = new byte[size];
				// This task is the reader's listener, so a busy finish of the reader cancels the
				// task.
				this.decoder = BufferedStreamReader.open(connection, this.buffer, size, 20480, this);
				ret = true;
			}
			else if (this.isIdle() || this.cancelled) {
				ret = false;
			}
			else if (this.decoder != null && this.decoder.isReady()) {
				ret = true;
			}
			else {
				int index;
				int length;
				if (this.decoder != null) {
					this.decoder = null;
					this.frameDecoder = new TileRenderer(this);
					// the SOF0 segment holds the image size
					byte[] data = this.buffer;
					index = JpegUtils.findJpegSegment(data, 0, -64);
					// Width and height are read 7 and 5 bytes past the found index, and are -1
					// when the segment is absent.
					this.width = index >= 0 ? ByteUtils.readShort(data, index + 7) : -1;
					data = this.buffer;
					index = JpegUtils.findJpegSegment(data, 0, -64);
					this.height = index >= 0 ? ByteUtils.readShort(data, index + 5) : -1;
					// The image size feeds regionQueue, whose resolved rect becomes the source and
					// feeds dirtyRegions, whose resolved rect is the target.
					this.regionQueue.setMinSize(new Rect(this.width, this.height));
					Rect sourceRect = this.regionQueue.resolveMaxSize();
					this.dirtyRegions.setMaxSize(sourceRect);
					Rect targetRect = this.dirtyRegions.resolveMaxSize();
					if (this.mode == 1 || this.mode == 3) {
						length = targetRect.getWidth();
						targetRect.setWidth(targetRect.getHeight());
						targetRect.setHeight(length);
					}
					if (this.canvas == null) {
						targetRect.moveTo(0, 0);
						this.canvas = new IntBitmap(targetRect.getWidth(), targetRect.getHeight());
					}
					this.frameDecoder.configure(JpegMarkerReader.parse(this.buffer, 0), sourceRect, this.canvas, targetRect, this.mode);
					this.buffer = null;
				}
				// Whether the renderer is done, failed or missing, release notifies listeners and
				// the task goes idle.
				if (this.frameDecoder != null && this.frameDecoder.isReady()) {
					ret = true;
				}
				else {
					this.frameDecoder = null;
					this.release();
					ret = false;
				}
			}
		}
		catch (Throwable e) {
			this.error = e;
			this.cancelled = true;
			this.release();
			ret = false;
		}
		return ret;
	}
	
	/**
	 * Called by the reader; a busy (cancelled) reader cancels this task.
	 */
	public final void onFinished(Status status) {
		if (status.isBusy()) {
			this.cancel();
		}
	}
}
