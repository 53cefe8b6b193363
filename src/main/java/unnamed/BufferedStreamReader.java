package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class BufferedStreamReader implements Status {

	private int state;
	private FileConnection2 source;
	private byte[] buffer;
	private int bufferPos;
	private int bufferEnd;
	private int chunkSize;
	private InputStream input;
	private Vector listeners = new Vector();

	private BufferedStreamReader(FileConnection2 source, byte[] target, int end, int chunkSize, int mode, CompletionListener listener) {
		this.source = source;
		buffer = target;
		bufferEnd = end;
		this.chunkSize = chunkSize;
		state = 1;
		listeners.addElement(listener);
		input = source.openInputStream();
	}

	public static BufferedStreamReader open(FileConnection2 source, byte[] target, int length, int offset, CompletionListener listener) {
		BufferedStreamReader reader;
		// Reads fill the target from index 0 up to length, in chunks of 20480 bytes per isReady
		// call.
		return reader = new BufferedStreamReader(source, target, length, 20480, 1, listener);
	}

	public final void closeIfDone() {
		if (isBusy()) {
			return;
		}
		close();
	}

	public final boolean isBusy() {
		// The reader is busy only once close has cleared source with the buffer not full: reading
		// failed or was cancelled.
		if (source != null || isBufferFull()) {
			return false;
		}
		return true;
	}

	private boolean isBufferFull() {
		if (bufferPos >= bufferEnd) {
			return true;
		}
		return false;
	}

	private void close() {
		if (input != null) {
			try {
				input.close();
				// Failures while closing are ignored, and the listeners are still notified.
				source.close();
			} catch (Throwable ignored) {
			}
		}
		source = null;
		buffer = null;
		if (listeners != null) {
			for (int i = 0; i < listeners.size(); ++i) {
				((CompletionListener) listeners.elementAt(i)).onFinished(this);
			}
		}
		// With listeners cleared, a second close notifies no one.
		listeners = null;
	}

	/**
	 * Reads the next chunk of the stream into the buffer. Once the buffer is full or reading fails, the reader is closed and the listeners are notified.
	 * 
	 * @return {@code true} if there is more data to read.
	 */
	public final boolean isReady() {
		if (isBufferFull()) {
			return false;
		}
		// Calculate how much data to read.
		int toRead;
		// With pos 40000 and end 50000, only 10000 bytes are requested.
		if ((toRead = chunkSize) + bufferPos > bufferEnd) {
			toRead = bufferEnd - bufferPos;
		}

		// Run the stream.
		try {
			switch (state) {
			// Initial state.
			case 1:
				// Fill as much as possible.
				int read = 0, k;
				// read may return fewer bytes than asked, so it loops until the chunk is filled or
				// the stream ends with -1.
				while (toRead - read > 0 && (k = input.read(buffer, bufferPos, toRead - read)) != -1) {
					read += k;
					bufferPos += k;
				}
				// The stream ended before the buffer was full.
				if (read < toRead) {
					close();
					return false;
				}
				break;
			}

			// Check whether reading is complete.
			if (!isBufferFull()) {
				return true;
			}
			close();
			return false;
		} catch (Throwable t) {
			// Any failure closes the reader and notifies the listeners.
			close();
			return false;
		}
	}
}
