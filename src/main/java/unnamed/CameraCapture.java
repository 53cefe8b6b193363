/*
 * Drives the device camera through a Mobile Media API player for SnapshotEncoder. onStart creates,
 * realizes and starts a capture player and binds its VideoControl either to the canvas or as a GUI
 * item. encode grabs a snapshot through that control, and onStop closes the player and forgets
 * both objects. The size, location and visibility methods forward to the same VideoControl, so
 * onStart must run before them. The static ready flag is shared by every instance and follows the
 * player's state through playerUpdate.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.amms.control.camera.CameraControl;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

import com.pelbelor.pia.MainCanvas;

public final class CameraCapture extends SnapshotEncoder implements PlayerListener {

	private MainCanvas canvas;

	/**
	 * Flag indicating that snapshot can be taken.
	 */
	public static boolean ready;

	/**
	 * The player.
	 */
	private Player player = null;

	/**
	 * The video control.
	 */
	private VideoControl videoControl = null;

	/**
	 * Class constructor.
	 *
	 * @param canvas
	 */
	public CameraCapture(MainCanvas canvas) {
		this.canvas = canvas;
	}

	/**
	 * The control is looked up and its display mode set only when none is held, because the Mobile
	 * Media API allows initDisplayMode just once per control. A restart without onStop reuses the
	 * existing player and control.
	 */
	protected final void onStart(boolean showOnCanvas) {
		try {
			if (player == null) {
				player = Manager.createPlayer("capture://video");
				player.addPlayerListener(this);
			}
			player.realize();

			if ( videoControl == null ) {
				videoControl = (VideoControl) player.getControl("VideoControl");
				if (showOnCanvas) {
					// direct video mode with the extra 0x100 flag set
					videoControl.initDisplayMode(257, canvas);
				} else {
					videoControl.initDisplayMode(VideoControl.USE_GUI_PRIMITIVE, null);
				}
			}

			player.start();

			// The AMMS camera control may be absent. In that case getControl returns null, and the
			// resulting exception is swallowed along with any other, so the shutter feedback
			// setting is left unchanged.
			try {
				CameraControl cc;
				cc = (CameraControl) player.getControl("javax.microedition.amms.control.camera.CameraControl");
				cc.enableShutterFeedback(false);
			} catch (Throwable t) {
			}
		} catch (IOException e) {
			throw new IllegalStateException("cam: " + e.getMessage());
		} catch (MediaException e) {
			throw new IllegalStateException("cam: " + e.getMessage());
		}
	}

	/**
	 * Hides the preview before closing. Dropping the player and control makes the next start build fresh
	 * ones.
	 */
	protected final void onStop() {
		if (SnapshotEncoder.active) {
			SnapshotEncoder.setPreviewVisible(false);
		}
		player.close();
		player = null;
		videoControl = null;
	}

	protected final byte[] encode(ImageParams imgParams) {
		try {
			String encoding = null;
			if (imgParams != null) {
				encoding = imgParams.source;
			}
			// A null encoding asks the player for its default snapshot format.
			return videoControl.getSnapshot(encoding);
		} catch (Exception e) {
			final StringBuffer sb = new StringBuffer("cam: ");
			sb.append(e.getMessage());
			sb.append('\n');
			if (imgParams != null) {
				sb.append(imgParams.source);
			} else {
				sb.append("(encoding null)");
			}
			throw new IllegalStateException(sb.toString());
		}
	}

	public final int getHeight() {
		return videoControl.getDisplayHeight();
	}

	public final int getWidth() {
		return videoControl.getDisplayWidth();
	}

	public final void onSetPreviewLocation(int x, int y) {
		videoControl.setDisplayLocation(x, y);
	}

	public final void onSetPreviewSize(int width, int height) {
		try {
			videoControl.setDisplaySize(width, height);
		} catch (MediaException me) {
		}
	}

	public final void onPreviewVisibleChanged(boolean visible) {
		videoControl.setVisible(visible);
	}

	/**
	 * This reads the player's current state rather than the event, so ready is true only while the
	 * player is STARTED.
	 */
	public final void playerUpdate(Player player, String event, Object eventData) {
		switch (player.getState()) {
			case Player.CLOSED:
				ready = false;
				break;

			case Player.PREFETCHED:
				ready = false;
				break;

			case Player.STARTED:
				ready = true;
				break;

			case Player.UNREALIZED:
				ready = false;
				break;

			case Player.REALIZED:
				ready = false;
				break;
		}
	}
}
