/*
 * Stand-in for a phone's JSR-135 camera player ("capture://video"), which no registry serves.
 * It has no preview; its VideoControl's snapshots are the JPEG files of the folder that the
 * system property "camplus.frames" names, taken in name order and round again.
 */
package javax.microedition.media;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.media.control.VideoControl;

final class CapturePlayer implements Player, VideoControl, CameraControl {

	private static int nextFrame;

	private final Vector listeners = new Vector();
	private int state = UNREALIZED;
	private int displayWidth;
	private int displayHeight;

	public void addPlayerListener(PlayerListener listener) {
		listeners.addElement(listener);
	}

	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}

	public void realize() throws MediaException {
		if (state == UNREALIZED) {
			BufferedImage first = readFrame(frames()[0]);
			displayWidth = first.getWidth();
			displayHeight = first.getHeight();
			state = REALIZED;
		}
	}

	public void prefetch() throws MediaException {
		realize();
		state = PREFETCHED;
	}

	public void start() throws MediaException {
		prefetch();
		state = STARTED;
		notifyListeners(PlayerListener.STARTED);
	}

	public void stop() {
		if (state == STARTED) {
			state = PREFETCHED;
			notifyListeners(PlayerListener.STOPPED);
		}
	}

	/**
	 * Leaves the state as it is, where JSR-135 moves a prefetched player back to REALIZED.
	 */
	public void deallocate() {
	}

	public void close() {
		state = CLOSED;
		notifyListeners(PlayerListener.CLOSED);
	}

	public int getState() {
		return state;
	}

	public Control getControl(String type) {
		// Only the short name VideoControl and CameraControl's full name give a control here.
		// JSR-135 also resolves "javax.microedition.media.control.VideoControl", which this stub
		// answers with null.
		if ("VideoControl".equals(type) || "javax.microedition.amms.control.camera.CameraControl".equals(type)) {
			return this;
		}
		return null;
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	public long setMediaTime(long now) {
		return TIME_UNKNOWN;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/x-camera";
	}

	public void setLoopCount(int count) {
	}

	public Object initDisplayMode(int mode, Object arg) {
		// Returns null for every mode, where JSR-135 gives a GUI object to place on screen for
		// USE_GUI_PRIMITIVE.
		return null;
	}

	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public void setDisplayLocation(int x, int y) {
	}

	public void setDisplaySize(int width, int height) {
		displayWidth = width;
		displayHeight = height;
	}

	public void setVisible(boolean visible) {
	}

	public void enableShutterFeedback(boolean enable) {
	}

	/**
	 * Returns the next frame as a baseline JPEG, scaled to the width and height that the encoding
	 * string asks for ("encoding=jpeg&width=640&height=480"), or at its own size.
	 */
	public byte[] getSnapshot(String encoding) throws MediaException {
		if (state != STARTED) {
			throw new MediaException("camera not started");
		}
		File[] files = frames();
		BufferedImage frame = readFrame(files[nextFrame++ % files.length]);
		int width = parameter(encoding, "width", frame.getWidth());
		int height = parameter(encoding, "height", frame.getHeight());
		BufferedImage out = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(frame, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ImageIO.write(out, "jpeg", bytes);
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
		return bytes.toByteArray();
	}

	private void notifyListeners(String event) {
		for (int i = 0; i < listeners.size(); i++) {
			((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, null);
		}
	}

	private static File[] frames() throws MediaException {
		String folder = System.getProperty("camplus.frames");
		File[] all = folder == null ? null : new File(folder).listFiles();
		Vector jpegs = new Vector();
		for (int i = 0; all != null && i < all.length; i++) {
			if (all[i].getName().toLowerCase().endsWith(".jpg")) {
				jpegs.addElement(all[i]);
			}
		}
		if (jpegs.isEmpty()) {
			throw new MediaException("no camera frames in " + folder);
		}
		File[] files = new File[jpegs.size()];
		jpegs.copyInto(files);
		Arrays.sort(files);
		return files;
	}

	private static BufferedImage readFrame(File file) throws MediaException {
		try {
			BufferedImage image = ImageIO.read(file);
			if (image == null) {
				throw new MediaException("not an image: " + file);
			}
			return image;
		} catch (IOException e) {
			throw new MediaException(e.getMessage());
		}
	}

	private static int parameter(String encoding, String name, int otherwise) {
		if (encoding != null) {
			String[] pairs = encoding.split("&");
			for (int i = 0; i < pairs.length; i++) {
				if (pairs[i].startsWith(name + "=")) {
					return Integer.parseInt(pairs[i].substring(name.length() + 1));
				}
			}
		}
		return otherwise;
	}
}
