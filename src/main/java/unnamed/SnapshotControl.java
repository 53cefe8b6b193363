/*
 * Static front end for a single platform-specific snapshot implementation, which registers itself
 * as instance when constructed. Callers activate or deactivate through setActive, adjust origin,
 * size and flip only while running, and read encoded frames with getSnapshot using the encoding
 * chosen by setEncoding. release resets every static flag.
 */
package unnamed;

import java.util.Vector;

public abstract class SnapshotControl {

	public static Vector encodings = new Vector();
	public static ImageSpec encoding;
	public static boolean running;

	// registers the platform implementation and reads the supported snapshot encodings
	public SnapshotControl() {
		instance = this;
		String sysEncodingsString;

		// The property holds space-separated encoding specs, and entries that ImageSpec.parse
		// rejects as null are skipped.
		if ((sysEncodingsString = Platform.getStringKey("video.snapshot.encodings")) != null) {

			final String[] sysEncodingsStringArray = StringUtils.split(sysEncodingsString, " ");
			ImageSpec encoding;

			for (int i = 0; i < sysEncodingsStringArray.length; i++) {
				if ((encoding = ImageSpec.parse(sysEncodingsStringArray[i])) != null) {
					// encodings is static, so each construction appends its parsed list again.
					encodings.addElement(encoding);
				}
			}
		}
	}

	public static boolean initialized;

	public static SnapshotControl instance;

	public static boolean flipped;

	public abstract byte[] encode(ImageSpec encoding);

	public abstract void onActivate(boolean isActive);

	public abstract void onRelease();

	public abstract void onOrigin(int x, int y);

	public abstract void onSize(int w, int h);

	public abstract void onFlip(boolean flipped);

	public static Vector getEncodings() {
		return encodings;
	}

	public static void setActive(boolean isActive) {
		if (initialized) {
			// A change of mode first releases, so for example running=true with setActive(false)
			// ends in onActivate(false), running=false and initialized=true.
			if (running != isActive) {
				release();
			}
		}

		if (!initialized) {
			instance.onActivate(isActive);
			running = isActive;
			initialized = true;
		}
	}

	public static void release() {
		if (initialized) {
			instance.onRelease();
			initialized = false;
			encoding = null;
			running = false;
			flipped = false;
		}
	}

	public static void setEncoding(ImageSpec encoding) {
		SnapshotControl.encoding = encoding;
	}

	public static byte[] getSnapshot() {
		// The encoding is null until setEncoding is called and again after release.
		return instance.encode(encoding);
	}

	public static void setOrigin(int x, int y) {
		if (running) {
			instance.onOrigin(x, y);
		}
	}

	public static void setSize(int w, int h) {
		if (running) {
			instance.onSize(w, h);
		}
	}

	public static void setFlipped(boolean flipped) {
		if (running) {
			// Only an actual change of flip state reaches the implementation.
			if (SnapshotControl.flipped != flipped) {
				SnapshotControl.flipped = flipped;
				instance.onFlip(flipped);
			}
		}
	}
}
