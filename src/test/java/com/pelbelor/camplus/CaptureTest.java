/*
 * Drives the capture jobs of CamPlusMidlet with key presses and checks the picture files they
 * write under the CamPlus folder of the file root. Before each job, useFrames writes JPEG frames
 * into a temporary folder and names that folder in the camplus.frames system property. Afterwards,
 * pictures and bright read back what the job saved. All tests share the one emulator run that
 * startOnTheMainMenu begins and run in their Order, each starting on the screen the previous one
 * left, so reordering them or running one alone changes what the key presses reach.
 */
package com.pelbelor.camplus;

import static com.pelbelor.camplus.Emulator.press;
import static com.pelbelor.camplus.GalleryTest.deleteTree;
import static com.pelbelor.camplus.GalleryTest.mainMenu;
import static com.pelbelor.camplus.GalleryTest.page;
import static com.pelbelor.camplus.Emulator.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.pelbelor.pia.EventDispatcher;
import com.pelbelor.pia.Storage;

import unnamed.CameraCapture;
import unnamed.SnapshotEncoder;
import unnamed.Str;
import unnamed.ThumbnailStrip;

/**
 * The capture jobs from the main menu, in one run of CamPlusMidlet, with camera frames that the test draws.
 * Motion runs first, so the camera stand-in starts at the first of its frames.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CaptureTest {

	/**
	 * Same folder as GalleryTest, so the deleteTree below also clears folders that class left
	 * behind.
	 */
	static final File CAMPLUS = GalleryTest.CAMPLUS;

	/**
	 * Static, so JUnit makes one temporary directory for the whole class, and each useFrames call
	 * writes its own named subfolder in it.
	 */
	@TempDir
	static Path frames;

	@BeforeAll
	static void startOnTheMainMenu() throws Exception {
		// Starting with no capture folders lets pictures find exactly one folder per mode once a
		// job has run.
		deleteTree(CAMPLUS);
		deleteTree(new File(Emulator.FS_ROOT, "e:")); // a second root would switch saving to the memory stick
		GalleryTest.startToTheMainMenu();
	}

	@Test
	@Order(1)
	void motionSavesTheFirstAndTheChangedFrame() throws Exception {
		// Three frames, only the last with a bright middle; the assertions below expect the first
		// frame and the bright one saved, and the dark repeat left out.
		useFrames("motion", false, false, true);
		press(-2); // Motion
		press(-5);
		waitFor("camera", () -> CameraCapture.ready && SnapshotEncoder.isPreviewVisible());
		press(-5); // Start
		// pictures returns an empty array until exactly one Motion folder exists, so this keeps
		// polling while the job is still setting up.
		waitFor("two pictures", () -> pictures("Motion").length == 2);
		press(-5); // Stop, before the fourth frame
		waitFor("gallery", () -> page() instanceof ThumbnailStrip);
		File[] saved = pictures("Motion");
		assertEquals(2, saved.length);
		// saved is sorted by name, so index 0 is the name that sorts first.
		assertFalse(bright(saved[0]), "the first frame");
		assertTrue(bright(saved[1]), "the changed frame");
		press(-7);
		waitFor("main menu", () -> page() == mainMenu());
	}

	@Test
	@Order(2)
	void timerSavesAPictureEverySecond() throws Exception {
		// One dark frame; this job is checked by the times in the file names, not by what the
		// frames show.
		useFrames("timer", false);
		press(-1); // Timer
		press(-5);
		press('0');
		press('1'); // 00:00:01
		press(-5);
		waitFor("camera", () -> CameraCapture.ready && SnapshotEncoder.isPreviewVisible());
		press(-5); // Start
		waitFor("three pictures", () -> pictures("Timer").length == 3);
		press(-5); // Stop
		// The job's only folder; its name is also the first picture's name without .jpg, as
		// asserted below.
		File folder = new File(CAMPLUS, "Timer").listFiles()[0];
		// The browser gives paths under /root1, the root the files were written to, so the
		// selected item must be this run's folder.
		waitFor("gallery on the capture folder", () -> page() instanceof ThumbnailStrip && CamPlus.browser.getSelectedItem() != null
				&& CamPlus.browser.getSelectedItem().path.equals("/root1/images/CamPlus/Timer/" + folder.getName() + "/"));
		// The entered time 00:00:01 is stored under timer_time as the three bytes 0, 0, 1.
		assertArrayEquals(new byte[] { 0, 0, 1 }, Storage.load("timer_time"));
		File[] saved = pictures("Timer");
		assertEquals(3, saved.length);
		// Each name parses to a time to the second; two neighbouring names one second apart give
		// 1000 ms, which the loop requires of every pair.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMdd'T'HHmmss'.jpg'");
		assertEquals(folder.getName() + ".jpg", saved[0].getName());
		for (int i = 1; i < saved.length; i++) {
			assertEquals(1000, time.parse(saved[i].getName()).getTime() - time.parse(saved[i - 1].getName()).getTime(), saved[i].getName());
		}
	}

	@Test
	@Order(3)
	void encoderStartsInTheStateAskedFor() {
		// The finally stops the encoder even when an assertion fails, so the next test does not
		// meet an active encoder.
		try {
			SnapshotEncoder.start(false);
			SnapshotEncoder.setPreviewVisible(true); // an inactive encoder shows no preview
			assertFalse(SnapshotEncoder.isPreviewVisible());
			SnapshotEncoder.start(true);
			SnapshotEncoder.setPreviewVisible(true);
			assertTrue(SnapshotEncoder.isPreviewVisible());
		} finally {
			SnapshotEncoder.stop();
		}
	}

	@Test
	@Order(4)
	void cameraThatFailsToStartLeavesInputOn() throws Exception {
		// With no flags, useFrames writes no files and leaves an empty frame folder.
		useFrames("none"); // no frames: the camera cannot start
		// Leaves the gallery that the timer job ended on.
		press(-7);
		waitFor("main menu", () -> page() == mainMenu());
		press(-2); // Motion
		press(-5);
		// Str.get(25) is the message this test expects when the camera does not start.
		waitFor("message", () -> GalleryTest.dialogText().equals(Str.get(25)));
		// field reads EventDispatcher's static suspended flag, with null as the object.
		assertEquals(Boolean.FALSE, GalleryTest.field(EventDispatcher.class, "suspended", null), "pointer input suspended");
	}

	/** Writes the camera frames, dark or with a bright middle, and points the camera stand-in at them. */
	static void useFrames(String name, boolean... bright) throws Exception {
		File dir = frames.resolve(name).toFile();
		dir.mkdirs();
		for (int i = 0; i < bright.length; i++) {
			// Each frame is 160 by 120 and dark grey throughout before the optional block.
			BufferedImage frame = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics g = frame.getGraphics();
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.WHITE);
			if (bright[i]) {
				// The block spans x 40 to 120 and y 30 to 90, so it covers the centre pixel (80,
				// 60) that bright samples.
				g.fillRect(40, 30, 80, 60);
			}
			ImageIO.write(frame, "jpeg", new File(dir, "frame" + i + ".jpg"));
		}
		// Set only after every frame is on disk.
		System.setProperty("camplus.frames", dir.getPath());
	}

	static boolean bright(File picture) throws Exception {
		BufferedImage image = ImageIO.read(picture);
		// Reads the blue byte of the centre pixel: white gives 255 and dark grey 64, so the
		// threshold of 200 still separates them after JPEG loss.
		return (image.getRGB(image.getWidth() / 2, image.getHeight() / 2) & 0xFF) > 200;
	}

	/** The pictures of the one capture folder under CamPlus/mode, in name order. */
	static File[] pictures(String mode) {
		File[] folders = new File(CAMPLUS, mode).listFiles();
		// A missing mode folder, or any count of folders other than one, gives null here and so an
		// empty array.
		File[] files = folders == null || folders.length != 1 ? null : folders[0].listFiles();
		if (files == null) {
			return new File[0];
		}
		// listFiles has no set order, so sorting gives the name order that callers index into.
		Arrays.sort(files);
		return files;
	}
}
