package unnamed;

public final class JpegMarkers {
	/** Returns the position in the array where the SOF0 segment starts, or -1 if none is found. */
	public static int findStartOfFrame(final byte[] data, final int pos, final int max) {
		// Scanning starts at pos+2, after the SOI marker at pos and pos+1.
		int p = pos+2;// skip the SOI marker
		final int end = data.length;
		if (end < p || !(data[pos]==(byte)0xff && data[pos+1]==(byte)0xd8))
			return -1;
		while (p<end) {
			if (data[p++]!=(byte)0xff) continue;
			if (p>=end) return -1;
			final byte m = data[p++];
			if (m==(byte)0xc0) return p-2;
			if (p+1>=end) return -1;
			// The length includes its own two bytes, so adding it lands on the next marker.
			final int len = (data[p] & 0xff) <<8 | (data[p+1]&0xff);
			p+=len;
		}
		return -1;
	}		
}
