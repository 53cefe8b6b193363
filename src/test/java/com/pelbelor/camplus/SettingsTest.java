package com.pelbelor.camplus;

import static com.pelbelor.camplus.Emulator.press;
import static com.pelbelor.camplus.Emulator.waitFor;
import static com.pelbelor.camplus.GalleryTest.deleteTree;
import static com.pelbelor.camplus.GalleryTest.mainMenu;
import static com.pelbelor.camplus.GalleryTest.page;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

import com.pelbelor.pia.Platform;

import unnamed.Str;

/**
 * The Settings jobs of the main menu: the language stays chosen when the program starts again, and with Save to
 * on the memory stick the next capture lands under the memory-stick root; the stored portrait camera flag can be cleared.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SettingsTest {

	static final File MEMORY_STICK = new File(Emulator.FS_ROOT, "e:");

	@BeforeAll
	static void startOnTheMainMenu() throws Exception {
		deleteTree(MEMORY_STICK);
		GalleryTest.startToTheMainMenu();
	}

	@AfterAll
	static void removeTheMemoryStick() {
		// the other test classes run with the phone root alone
		deleteTree(MEMORY_STICK);
	}

	@Test
	@Order(1)
	void languageStaysChosenAfterARestart() throws Exception {
		String english = Str.get(43);
		press(-1); // up round to Settings
		press(-5);
		press(-5); // Language
		press(-2);
		press(-5); // the second language
		waitFor("second language", () -> !english.equals(Str.get(43)));

		Object midlet = MIDletBridge.getCurrentMIDlet();
		press(-7); // back to the main menu
		press(-7); // quit
		waitFor("quit", () -> MIDletBridge.getCurrentMIDlet() != midlet);
		// A new process starts with the classes' first state: no text loaded, and the launch flag read again.
		Str.load(CamPlus.class.getResourceAsStream("ac_str.dat"), null, 0);
		Field firstLaunch = CamPlus.class.getDeclaredField("firstLaunch");
		firstLaunch.setAccessible(true);
		firstLaunch.setBoolean(null, Platform.isFirstLaunch());
		Object firstModel = CamPlus.mainMenu;
		Emulator.startCamPlus();
		waitFor("splash", () -> CamPlus.mainMenu != firstModel);
		press('1');
		waitFor("main menu", () -> page() == mainMenu());
		assertEquals(1, CamPlus.getLanguageId());
		assertNotEquals(english, Str.get(43));
	}

	@Test
	@Order(2)
	void saveToMemoryStickPutsTheNextCaptureThere() throws Exception {
		File frames = new File(Emulator.FS_ROOT.getParentFile(), "frames-settings");
		frames.mkdirs();
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", new File(frames, "1.jpg"));
		System.setProperty("camplus.frames", frames.getPath());
		File pictures = new File(MEMORY_STICK, "MSSEMC/Media files/image");
		pictures.mkdirs();

		press(-1); // up round to Settings
		press(-5);
		press(-2);
		press(-5); // Save to
		press(-2);
		press(-5); // Memory stick
		press(-7); // back to the main menu
		press(-2); // down round to Timer
		press(-5);
		press(-5); // the time picker's OK
		press(-5); // Start
		File timer = new File(pictures, "CamPlus/Timer");
		waitFor("capture on the memory stick", () -> timer.list() != null && timer.list().length > 0
				&& new File(timer, timer.list()[0]).list().length > 0);
		press(-5); // Stop
	}

	@Test
	@Order(3)
	void portraitCameraFlagTurnsOffAgain() {
		CamPlus.savePortCam(true);
		CamPlus.savePortCam(false);
		assertFalse(CamPlus.isPortCam());
	}
}
