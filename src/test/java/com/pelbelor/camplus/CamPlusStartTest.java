package com.pelbelor.camplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import static com.pelbelor.camplus.Emulator.press;
import static com.pelbelor.camplus.Emulator.waitFor;

import org.junit.jupiter.api.Test;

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
		Emulator.startCamPlus();

		// SoftkeyScreen is first touched here only once CamPlus has loaded the theme and made the dialog.
		waitFor("start", () -> CamPlus.dialog != null);
		waitFor("language list", () -> SoftkeyScreen.getInstance().contentPanel.getCurrentPage() != null);
		press(-2); // down: the second language
		press(-5); // fire: the positive softkey ends the list
		waitFor("splash", () -> CamPlus.mainMenu != null);
		press('1'); // any key skips the splash

		Field mainGroup = MainMenu.class.getDeclaredField("mainGroup");
		mainGroup.setAccessible(true);
		Object page = mainGroup.get(CamPlus.mainMenu);
		waitFor("main menu", () -> SoftkeyScreen.getInstance().contentPanel.getCurrentPage() == page);
		assertSame(page, SoftkeyScreen.getInstance().contentPanel.getCurrentPage());
		assertEquals(1, CamPlus.getLanguageId());
		Set colours = new HashSet();
		for (int pixel : GameCanvas.surface.getPixels()) {
			colours.add(pixel);
		}
		assertTrue(colours.size() > 2, "the screen shows only " + colours);
	}
}
