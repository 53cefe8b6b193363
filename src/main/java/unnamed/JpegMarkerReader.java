/*
 * Walks JPEG marker segments from a byte array or a stream and gives each marker code and payload
 * to JpegDecoder.readSegment. It stops at start of scan and hands the rest of the stream over as
 * entropy data. Bit 0 of state means stopped and bit 1 means failed. parse returns the decoder
 * only when state is exactly 1, and null otherwise.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class JpegMarkerReader {
	private InputStream input;
	private JpegDecoder handler;
	private int state;
	
	public static JpegDecoder parse(byte[] data, int offset) {
		JpegDecoder ret = new JpegDecoder();
		
		try {
			JpegMarkerReader reader = new JpegMarkerReader(ret, data, offset);
			
			while ((reader.state & 1) == 0) {
				reader.readSegment();
			}
			
			JpegDecoder ret2;
			if (reader.state == 1) {
				ret2 = ret;
			} else {
				ret2 = null;
			}
			
			return ret2;
		} catch (Throwable e) {
			return null;
		}
	}
	
	public static JpegDecoder parse(InputStream stream) {
		JpegDecoder ret = new JpegDecoder();
		
		try {
			JpegMarkerReader reader = new JpegMarkerReader(ret, stream);
			
			while ((reader.state & 1) == 0) {
				reader.readSegment();
			}
			
			JpegDecoder ret2;
			if (reader.state == 1) {
				ret2 = ret;
			} else {
				ret2 = null;
			}
			
			return ret2;
		} catch (Throwable e) {
			return null;
		}
	}
	
	private JpegMarkerReader(JpegDecoder handler, InputStream stream) {
		super();
		this.input = stream;
		this.handler = handler;
	}
	
	private JpegMarkerReader(JpegDecoder handler, byte[] data, int offset) {
		super();
		this.input = new ByteArrayInputStream(data);
		
		try {
			// Skipping past the end is not an error here; the first read then hits end of data and
			// fails the parse.
			this.input.skip((long) offset);
		} catch (IOException e) {
		}
		
		this.handler = handler;
	}
	
	private void readSegment() {
		if ((this.state & 1) > 0) {
			return;
		}
		
		try {
			int i = this.readByte();
			if (i != 255) {
				throw new IllegalStateException();
			}
			
			i = this.readByte();
			byte b = (byte) i;
			if (b == -40) { // FF D8
				return;
			}
			
			int val1 = input.read();
			int val2 = input.read();
			
			if (val1 == -1 || val2 == -1) {
				throw new EOFException();
			}
			// The big-endian length counts its own two bytes, so 00 43 gives 65 payload bytes. A
			// value under 2 makes a negative array size, which fails the parse.
			int len = (val1 << 8 | val2) - 2;
			
			this.handler.readSegment(b, this.readBytes(len));
			
			if (b != -38) { // stop at DA
				return;
			}
			
			// Input now sits at the first entropy-coded byte.
			this.handler.setEntropyStream(this.input, null, 0);
			
			this.state |= 1;
		} catch (Exception e) {
			this.state |= 3;
		}
	}
	
	private int readByte() throws IOException {
		int val = this.input.read();
		
		if (val == -1) {
			throw new EOFException();
		} else {
			return val;
		}
	}
	
	/**
	 * Loops because read may return fewer bytes than asked for; a length of zero returns an empty
	 * array.
	 */
	private byte[] readBytes(int length) throws IOException {
		byte[] data = new byte[length];
		int left = length;
		int read = 0;
		int n = 0;
		
		while (left - n > 0
				&& (read = this.input.read(data, n, left - n)) != -1) {
			n += read;
		}
		
		if (read == -1)
			throw new EOFException();
		if (n != length)
			throw new IOException();
		else
			return data;
	}
}
