/*
 * Walks the marker segments of a byte array from an offset. Each readSegment call expects an 0xff
 * byte and a marker id, then reads a two-byte length. Segments that pass the filters go to the
 * decoder's handleSegment, and the rest are skipped. At the 0xda marker, the decoder can be handed
 * the rest of the same stream, and parsing stops. parse returns the decoder only when the walk
 * ends without an error.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public final class JpegReader {

	public byte[] includeMarkers;
	public byte[] excludeMarkers;

	public JpegDecoder2 handler;
	public InputStream input;
	/**
	 * Bit 0 means parsing has stopped, and bit 1 means it failed, so 1 is success and 3 is
	 * failure.
	 */
	public int state;

	public static JpegDecoder2 parse(byte[] buffer, int offset) {
        JpegDecoder2 jpegDecoder = new JpegDecoder2();

        try {
            JpegReader parser = new JpegReader(jpegDecoder, buffer, offset);

            // Reads one segment per pass until bit 0 is set; any throwable, or a state other than
            // exactly 1, makes parse return null.
            while((parser.state & 1) == 0) {
                parser.readSegment();
            }

            if(parser.state == 1) {
                return jpegDecoder;
            }
        } catch(Throwable err) {
        }

        return null;
    }

    private JpegReader(JpegDecoder2 handler, byte[] buffer, int offset) {
        this.input = new ByteArrayInputStream(buffer);

        try {
            input.skip(offset);
        } catch(IOException err) {
        }

        this.handler = handler;
    }

    /**
     * An excluded id is rejected even if it is also included; with no include list, every id not
     * excluded passes, and with neither list set, all ids are accepted.
     */
    private boolean isAccepted(byte id) {
        if(excludeMarkers != null) {
            for(int n = 0; n < excludeMarkers.length; n++) {
                if(id == excludeMarkers[n]) {
                    return false;
                }
            }
        }

        if(includeMarkers == null) {
            return true;
        }

        for(int n = 0; n < includeMarkers.length; n++) {
            if(id == includeMarkers[n]) {
                return true;
            }
        }

        return false;
    }

    private void readSegment() {
        if((state & 1) > 0) {
            return;
        }

        try {
            int scanId, segmentId, segmentSize;

            if((scanId = readByte()) != 0xff) {
                throw new IllegalStateException();
            }

            // The byte cast sign-extends the id, so it is compared with sign-extended constants
            // such as 0xffffffd8. That 0xd8 marker has no length and is consumed alone.
            segmentId = (byte) readByte();
            if(segmentId == 0xffffffd8) {
                return;
            }

            // The big-endian length counts its own two bytes: 0x00 0x10 gives 14 payload bytes. A
            // length below 2 goes negative and fails in readBytes or skipBytes, which marks the
            // parse as failed.
            segmentSize = readShort() - 2;
            if(isAccepted((byte) segmentId)) {
                byte[] segmentData = readBytes(segmentSize);

                handler.handleSegment((byte) segmentId,
                        segmentData);
            } else {
                skipBytes((long) segmentSize);
            }

            // Only the 0xda marker ends the walk, and the handler is given the rest of the stream
            // only if id 0xa0 passes the filters.
            if(segmentId != 0xffffffda) {
                return;
            }

            if(isAccepted((byte) 0xffffffa0)) {
                handler.setInput(input, null, 0);
            }
            
            state |= 1;
        } catch(Exception err) {
            // Any error, including running out of data before the 0xda marker, sets both bits, so
            // parse returns null.
            state |= 3;
        }
    }

    private int readByte() throws EOFException, IOException {
        int result;

        if((result = input.read()) == -1) {
            throw new EOFException();
        }

        return result;
    }

    private int readShort() throws EOFException, IOException {
        int b1, b2;

        b1 = input.read();
        b2 = input.read();

        if(b1 == -1 || b2 == -1) {
            throw new EOFException();
        }

        return b1 << 8 | b2;
    }

    private byte[] readBytes(int length) throws EOFException, IOException {
        byte[] data = new byte[length];
        int numRead;

        // A single read must return the whole segment; a short read throws rather than retrying.
        if((numRead = input.read(data)) == -1) {
            throw new EOFException();
        }
        
        if(numRead != length) {
            throw new IOException();
        }

        return data;
    }

    private void skipBytes(long count) throws IOException {
        long result;

        // A skip that falls short, as when it runs past the end of the data, counts as a failure.
        if((result = input.skip(count)) != count) {
            throw new IOException();
        }
    }

}
