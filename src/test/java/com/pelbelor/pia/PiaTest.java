/*
 * Checks pieces of the platform layer that need no camera program: KeyChangeEvent's press and
 * release flags, the glyph NokiaPlatform gives for a space, and ending a paused scheduler. The
 * last test starts Midlet, a PiaMidlet given Object's class name, through the shared Emulator,
 * pauses its scheduler, and requires destroyApp to return within 5 seconds.
 */
package com.pelbelor.pia;

import static com.pelbelor.camplus.Emulator.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.j2se.J2SEDevice;

import com.pelbelor.camplus.Emulator;

import unnamed.FontGlyph;

/**
 * The platform layer alone: key change events, device font glyphs, and the scheduler thread of a
 * PiaMidlet that runs no program.
 */
class PiaTest {

	public static final class Midlet extends PiaMidlet {
		public Midlet() {
			super(Object.class.getName());
		}
	}

	@Test
	void keyChangeReportsAPressAndAReleaseTogether() {
		// The two events swap the values 2 and 1, and both must report a press and a release.
		KeyChangeEvent higherPressed = new KeyChangeEvent(null, 2, 1);
		KeyChangeEvent higherReleased = new KeyChangeEvent(null, 1, 2);
		assertTrue(higherPressed.hasPressedKeys() && higherPressed.hasReleasedKeys());
		assertTrue(higherReleased.hasPressedKeys() && higherReleased.hasReleasedKeys());
	}

	@Test
	void deviceFontSpaceIsAnEmptyGlyph() {
		Emulator.setUp();
		// Set directly so getGlyph uses a NokiaPlatform running on the emulator set up just above.
		Platform.instance = new NokiaPlatform(null);
		FontGlyph space = Platform.getGlyph(' ', 0);
		assertEquals(0, space.width);
		assertEquals(0, space.offsetX);
	}

	@Test
	void forcedDestroyWhilePausedEndsTheSchedulerThread() throws Exception {
		Common common = Emulator.setUp();
		common.initParams(new ArrayList(Arrays.asList("--appclassloader", "system", Midlet.class.getName())), null, J2SEDevice.class);
		common.initMIDlet(true);
		// A last tick that is not zero shows the scheduler thread has run at least once.
		waitFor("the scheduler thread", () -> Scheduler.getLastTick() != 0);
		Scheduler.requestPause(); // as hideNotify does
		waitFor("the pause", () -> Scheduler.instance.paused);

		PiaMidlet midlet = (PiaMidlet) MIDletBridge.getCurrentMIDlet();
		// The preemptive timeout runs destroyApp on another thread and fails after 5 seconds
		// instead of letting the test run hang.
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> midlet.destroyApp(true));
	}
}
