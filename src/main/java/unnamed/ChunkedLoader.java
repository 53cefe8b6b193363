/*
 * Copies a known number of bytes from a connection's input stream into a caller-supplied buffer,
 * reading at most one chunk per isSelected call and returning true while bytes remain. On
 * completion, end of stream or any error, release closes the stream, drops the source and buffer,
 * and tells each listener through onTaskFinished. After that, isEnabled tells an early stop from a
 * full read.
 */
package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class ChunkedLoader implements Selectable {

	private static final int MODE_SEQUENTIAL = 1;

	public FileConnection2 source;
	public byte[] buffer;
	public int length;
	public int position;
	public int chunkSize;
	public int mode;

	public Vector /*<LoadListener>*/ listeners = new Vector();
	public InputStream input;

	private ChunkedLoader(FileConnection2 source, byte[] buffer, int length, int chunkSize, int mode, LoadListener listener) {
		this.source = source;
		this.buffer = buffer;
		this.length = length;
		this.chunkSize = chunkSize;
		this.mode = mode;
		this.listeners.addElement(listener);

		// Only sequential mode opens the stream; any other mode value leaves input null.
		switch(mode) {
			case MODE_SEQUENTIAL:
				this.input = source.getInputStream();
				break;
		}
	}

	public static ChunkedLoader create(FileConnection2 connection, byte[] buffer, int length, int chunkSize, LoadListener listener) {
		return new ChunkedLoader(connection, buffer, length, chunkSize, MODE_SEQUENTIAL, listener);
	}

	public final void cancel() {
		if(isEnabled()) {
			return;
		}

		release();
	}

	/**
	 * Returns true only when release has dropped the source before length bytes arrived, so it
	 * marks an aborted or failed read rather than a completed one.
	 */
	public final boolean isEnabled() {
		if(source == null && !hasReadAll()) {
			return true;
		}

		return false;
	}

	private boolean hasReadAll() {
		if(position >= length) {
			return true;
		}

		return false;
	}

	/**
	 * Listeners are cleared after the loop, so a second release notifies no one.
	 */
	private void release() {
		if(input != null) {
            try {
                input.close();
    			source.create();
            } catch(Throwable err) {
            }
		}

		this.source = null;
		this.buffer = null;

		if(listeners != null) {
			for(int n = 0; n < listeners.size(); n++) {
				((LoadListener) listeners.elementAt(n)).onTaskFinished(this);
			}
		}

		this.listeners = null;
	}

	public final boolean isSelected() {
		if(hasReadAll()) {
			return false;
		}

		// The last chunk is clamped to what remains: with length 50000, chunkSize 20480 and
		// position 40960, tail 61440 is 11440 past length, leaving 9040 to read.
		int readSize = chunkSize;
		int tail = position + readSize;

		if(tail > length) {
			readSize -= tail - length;
		}

		try {
			switch(mode) {
				case MODE_SEQUENTIAL:
					// read may return fewer bytes than asked; position only advances by what
					// arrived and the next call asks again. An early end of stream stops the read.
					int count = input.read(buffer, position, readSize);
					if(count < 0) {
						release();
						return false;
					}
					position += count;
					break;
			}

			if(!hasReadAll()) {
				return true;
			}

			// All bytes have arrived, so the loader releases itself and listeners are notified
			// with isEnabled false.
			release();
			return false;
		} catch(Throwable err) {
			release();
			return false;
		}
	}

}
