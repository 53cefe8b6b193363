/*
 * Stand-in for the JSR-135 Manager, which MicroEmulator 2.0.4 serves only for audio.
 * It comes before microemu-midp's Manager on the class path. createPlayer("capture://video")
 * returns the camera stand-in (CapturePlayer); playTone keeps the emulator's own tone output.
 */
package javax.microedition.media;

import java.io.IOException;

import org.microemu.midp.media.audio.PCTone;

public final class Manager {

	private static final PCTone tone = new PCTone();

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("capture://video".equals(locator)) {
			return new CapturePlayer();
		}
		throw new MediaException("unsupported locator: " + locator);
	}

	public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
		tone.play(note, duration, volume);
	}
}
