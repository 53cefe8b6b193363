package unnamed;

import com.pelbelor.pia.Platform;

import java.util.Vector;

/**
 * Static front for a single encoder. The most recently constructed subclass becomes the instance
 * that every static call forwards to, so one must exist before start, encodeFrame or the region
 * calls.
 */
public abstract class SnapshotEncoder {
	public static int width;
	public static int height;

	private static Vector encodings = new Vector();
	private static ImageParams encoding;
	protected static boolean active;
	private static boolean started;
	private static SnapshotEncoder instance;
	private static boolean previewVisible;
	
	protected SnapshotEncoder() {
		instance = this;
		
		// Encodings come from a space-separated system property. Tokens that ImageParams.parse
		// rejects with null are skipped. The list is static, so each construction appends to it.
		String property = Platform.readSystemProperty("video.snapshot.encodings");
		if(property != null)
		{
			String tok[] = StringArrays.splitString(property, " ");
			for(int i = 0; i < tok.length; i ++)
			{
				ImageParams ip;
				if((ip = ImageParams.parse(tok[i])) != null)
				{
					encodings.addElement(ip);
				}
			}
		}
	}

    public static Vector getEncodings() {
        return encodings;
    }

    public static void start(boolean active) {
        // An encoder started in another state is stopped first, so the block below starts afresh.
        if (started && SnapshotEncoder.active != active) {
            stop();
        }

        if (!started) {
            instance.onStart(active);
            SnapshotEncoder.active = active;

            // Dimensions are taken from the encoder only while both are still zero, so values set
            // earlier are kept.
            if (width == 0 && height == 0) {
                width = SnapshotEncoder.active ? instance.getWidth() : 0;
                height = SnapshotEncoder.active ? instance.getHeight() : 0;
            }

            started = true;
        }
    }

    /**
     * Clears the encoding and preview state, so setEncoding must be called again after every
     * restart.
     */
    public static void stop() {
        if (started) {
            instance.onStop();

            encoding = null;
            active = false;
            previewVisible = false;
            started = false;
        }
    }

    public static void setEncoding(ImageParams params) {
        encoding = params;
    }

    public static byte[] encodeFrame() {
        // Passes null until setEncoding is called, and again after stop.
        return instance.encode(encoding);
    }

    public static void setPreviewLocation(int x, int y) {
        if (active) {
            instance.onSetPreviewLocation(x, y);
        }
    }

    public static void setPreviewSize(int width, int height) {
        if (active) {
            instance.onSetPreviewSize(width, height);
        }
    }

    protected abstract byte[] encode(ImageParams params);

    protected abstract void onStart(boolean active);

    protected abstract void onStop();

    protected abstract void onSetPreviewLocation(int x, int y);

    protected abstract void onSetPreviewSize(int width, int height);

    protected abstract void onPreviewVisibleChanged(boolean visible);

    protected abstract int getHeight();

    protected abstract int getWidth();

    public static boolean isPreviewVisible() {
        return previewVisible;
    }

    public static void setPreviewVisible(boolean visible) {
        // Only a real change is forwarded, and only while active. A request before start is
        // dropped.
        if (active && previewVisible != visible) {
            previewVisible = visible;
            instance.onPreviewVisibleChanged(visible);
        }
    }
}
