/*
 * Reads JPEG dimensions and decodes JPEG data into an ArgbBitmap. The size readers locate the
 * segment whose marker byte is -64 and read 16-bit values at fixed offsets from it. Decoding
 * drives an ImageDecodeTask step by step until it finishes.
 */
package unnamed;

public final class JpegUtil
{
    /**
     * Reads the width at marker position + 7; the offset + 8 check makes sure both bytes are
     * inside the array. It returns -1 if the marker is not found.
     */
    public static int readWidth(byte[] data, int offset)
    {
        if((offset = findMarker(data, offset, -64)) >= 0 && offset + 8 < data.length)
        {
            return ByteUtil.readUInt16(data, offset + 7);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Reads the height at marker position + 5, with the matching offset + 6 bounds check, and
     * returns -1 when it fails.
     */
    public static int readHeight(byte[] data, int offset)
    {
        if((offset = findMarker(data, offset, -64)) >= 0 && offset + 6 < data.length)
        {
            return ByteUtil.readUInt16(data, offset + 5);
        }
        else
        {
            return -1;
        }
    }

    /**
     * Starts 2 bytes past offset and returns the index of the -1 byte that precedes a matching
     * marker. Any other marker's segment is skipped using the two length bytes that follow it. The
     * result is -1 if the data runs out.
     */
    private static int findMarker(byte[] data, int offset, int marker)
    {
        int length = data.length;

        for(int pos = Math.max(offset + 2, 0); pos < length;)
        {
            if(data[pos++] == -1)
            {
                if(pos >= length)
                {
                    return -1;
                }

                if(data[pos++] == marker)
                {
                    return pos - 2;
                }

                if(pos + 1 >= length)
                {
                    return -1;
                }

                // skip the segment by its length field
                pos += ((data[pos] & 255) << 8) + (data[pos + 1] & 255);
            }
        }

        return -1;
    }

    /**
     * Loops step until it returns false; an error thrown during decoding or left in task.error is
     * rethrown as IllegalArgumentException.
     */
    private static void decodeImage(JpegDecoder2 source, ArgbBitmap target, int mode)
    {
        ImageDecodeTask task = null;

        try
        {
            (task = new ImageDecodeTask(null)).start(source, null, target, null, mode);

            while(task.step())
            {
            }

            if(task.error != null)
            {
                throw task.error;
            }
        }
        catch (Throwable e)
        {
            throw new IllegalArgumentException("Error decoding jpeg");
        }
    }

    /**
     * Parses from offset 0 and decodes with mode 0.
     */
    public static void decodeInto(byte[] data, ArgbBitmap target)
    {
        JpegDecoder2 source = JpegReader.parse(data, 0);
        decodeImage(source, target, 0);
    }
}
