package com.pelbelor.camplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.j2se.J2SEDevice;

import com.pelbelor.pia.GameCanvas;

import unnamed.MainMenu;
import unnamed.SoftkeyScreen;

/**
 * Starts CamPlusMidlet in the in-process emulator and goes through the first launch with key presses:
 * the language list, the splash, then the main menu.
 */
class CamPlusStartTest {

	@Test
	void firstLaunchEndsOnTheMainMenu() throws Exception {
		Common common = Emulator.setUp();
		common.initParams(new ArrayList(Arrays.asList("--appclassloader", "system", "--propertiesjad", "camplus.jad",
				"com.pelbelor.camplus.CamPlusMidlet")), null, J2SEDevice.class);
		common.initMIDlet(true);

		// SoftkeyScreen is first touched here only once CamPlus has loaded the theme and made the dialog.
		waitFor("start", () -> CamPlus.eventDispatcher != null);
		waitFor("language list", () -> SoftkeyScreen.getInstance().contentPanel.unregister() != null);
		press(-2); // down: the second language
		press(-5); // fire: the positive softkey ends the list
		waitFor("splash", () -> CamPlus.primaryModel != null);
		press('1'); // any key skips the splash

		Field settings = MainMenu.class.getDeclaredField("settingsGroup");
		settings.setAccessible(true);
		Object page = settings.get(CamPlus.primaryModel);
		waitFor("main menu", () -> SoftkeyScreen.getInstance().contentPanel.unregister() == page);
		assertSame(page, SoftkeyScreen.getInstance().contentPanel.unregister());
		assertEquals(1, CamPlus.getLanguageId());
		Set colours = new HashSet();
		for (int pixel : GameCanvas.surface.getPixels()) {
			colours.add(pixel);
		}
		assertTrue(colours.size() > 2, "the screen shows only " + colours);
	}

	/** Waits first, since keys are dropped while a page slides in (ViewTransition suspends the KeyManager). */
	private static void press(int keyCode) throws InterruptedException {
		Thread.sleep(600);
		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for the " + what);
			Thread.sleep(20);
		}
	}
}
