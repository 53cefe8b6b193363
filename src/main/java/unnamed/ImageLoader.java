/*
 * Loads an image from a URL in steps, with one unit of work per isSelected call. The first call
 * opens the file and sets up a chunked read of its full size. Later calls read until all bytes are
 * in, then size the source and destination areas through the two decorators and start the decoder.
 * After that, each call advances decoding until it ends. Cancelling, a caught error or the end of
 * decoding release every stage and notify the listeners.
 */
package unnamed;

import java.util.Vector;

public final class ImageLoader implements Selectable, LoadListener {

	public ChunkedLoader decoder;
	public ImageDecoder frames;
	public int mode;

	public String url;
	
	public Vector /*<LoadListener>*/ listeners = new Vector();
	public boolean finished;

	public Decorator firstSource;
	public Decorator secondSource;

	public Raster target;
	public Throwable error;

	public byte[] data;
	public boolean initPending = true;

	public ImageLoader(String url, Decorator firstSource, Raster target,
			Decorator secondSource, int mode) {
		this.url = url;
		this.target = target;
		this.secondSource = secondSource;
		this.firstSource = firstSource;
		this.mode = mode;
	}

	public final void addListener(LoadListener listener) {
		listeners.addElement(listener);
	}

	public final void removeListener(LoadListener listener) {
		listeners.removeElement(listener);
	}

	public final void cancel() {
		if(finished || hasNoSources()) {
			return;
		}

		finished = true;

		release();
	}

	/**
	 * Returns true only after a cancel or a caught error; a load that completes normally releases
	 * without setting finished, which is the same convention ChunkedLoader uses.
	 */
	public final boolean isEnabled() {
		return finished;
	}

	public final boolean hasNoSources() {
		if(decoder == null && frames == null) {
			return true;
		}

		return false;
	}

	private void release() {
		if(decoder != null) {
			decoder.cancel();
		}

		if(frames != null) {
			frames.cancel();
		}

		this.decoder = null;
		this.frames = null;
		this.data = null;

		if(listeners != null) {
			for(int n = 0; n < listeners.size(); n++) {
				((LoadListener) listeners.elementAt(n)).onTaskFinished(this);
			}
		}

		this.listeners = null;
		target = null;
	}

	public final boolean isSelected() {
		try {
			// The first call only opens the file and allocates a buffer of its full size; later
			// calls read it 20480 bytes at a time.
			if(initPending) {
				initPending = false;

				FileConnection2 input = FileConnection2.open(url, 1);
				int size = (int) input.getSize();

				data = new byte[size];
				decoder = ChunkedLoader.create(input, data, size, 20480, this);
				return true;
			}

			if(hasNoSources() || finished) {
				return false;
			}

			if(decoder != null) {
				// While bytes are still arriving, each call reads one chunk and reports more work.
				if(decoder.isSelected()) {
					return true;
				}

				decoder = null;
				frames = new ImageDecoder(this);
				
				// Once the data is complete, the image size read from it feeds the first
				// decorator. That result becomes the second decorator's source, and the second
				// result is the destination area.
				int sourceWidth = JpegSofReader.readWidth(data, 0);
				int sourceHeight = JpegSofReader.readHeight(data, 0);

				firstSource.setSourceSize(new Rect(sourceWidth, sourceHeight));

				Rect firstRect = firstSource.getResult();
				secondSource.setSource(firstRect);

				Rect secondRect = secondSource.getResult();

				// quarter turns swap width and height
				if(mode == 1 || mode == 3) {
					int temp = secondRect.getWidth();
					secondRect.setWidth(secondRect.getHeight());
					secondRect.setHeight(temp);
				}

				// Without a supplied raster, a bitmap exactly the size of the destination area is
				// made, and the area is moved to its origin.
				if(target == null) {
					secondRect.moveTo(0, 0);
					target = new ArgbBitmap(secondRect.getWidth(), secondRect.getHeight());
				}

				frames.start(JpegDecoder.parse(data), firstRect, target, secondRect, mode);
				// The buffer reference is cleared once the decoder has been started from it.
				data = null;
			}

			if(frames != null && frames.isSelected()) {
				return true;
			}

			// Decoding has ended normally, so the loader releases itself with finished still
			// false.
			frames = null;
			release();
		} catch(Throwable err) {
			// Any failure is kept in error and the task is marked finished, so listeners see
			// isEnabled as true.
			error = err;

			finished = true;
			release();
		}

		return false;
	}

	/* Implementation of the LoadListener interface. */
	public final void onTaskFinished(Selectable task) {
		// Cancels this load when the chunked read it started ends early, which that loader signals
		// by returning true from isEnabled.
		if(task.isEnabled()) {
			cancel();
		}
	}

}
