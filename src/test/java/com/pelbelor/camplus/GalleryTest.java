/*
 * Drives the gallery jobs of CamPlusMidlet with key presses on three capture folders that the
 * class writes before launch, and checks the results by reading the program's private fields
 * through field. The tests share one run and go in their Order, each starting on the screen the
 * previous one left. Browse opens the strip, and the viewer and options menu act on the newest
 * folder until it is deleted. The last two tests build a dialog and a menu directly on the
 * scheduler thread through onAppThread. The helpers startToTheMainMenu, page, mainMenu, field,
 * dialogText and deleteTree are also used by the capture and settings tests.
 */
package com.pelbelor.camplus;

import static com.pelbelor.camplus.Emulator.press;
import static com.pelbelor.camplus.Emulator.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.Scheduler;

import unnamed.MainMenu;
import unnamed.MenuItem;
import unnamed.OverlayPanel;
import unnamed.PageNavigatorView;
import unnamed.PageView;
import unnamed.SelectMenu;
import unnamed.SelectionPanel;
import unnamed.SoftkeyScreen;
import unnamed.Str;
import unnamed.TextAreaView;
import unnamed.ThumbnailStrip;
import unnamed.Widget;

/**
 * The gallery jobs of the main menu, one after the other in one run of CamPlusMidlet: Browse, the viewer,
 * the capture folder options menu, the C key, and the dialog and menu that these use, on capture folders that the test
 * writes into the file root.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GalleryTest {

	/**
	 * The program writes captures here and lists them for Browse; the test puts its folders here
	 * directly.
	 */
	static final File CAMPLUS = new File(Emulator.FS_ROOT, "root1/images/CamPlus");
	/**
	 * Each path is a mode folder, then a folder named by its capture time, which is the order
	 * Browse is expected to sort by.
	 */
	static final String NEWEST = "Motion/20240315T083000", MIDDLE = "Timer/20240210T120000", OLDEST = "Timer/20240101T100000";

	@BeforeAll
	static void startOnTheMainMenu() throws Exception {
		deleteTree(CAMPLUS);
		// Removes any memory stick root that SettingsTest left, so captures are listed from the
		// phone root.
		deleteTree(SettingsTest.MEMORY_STICK);
		// Written oldest, newest, middle, so the creation order is neither the expected order nor
		// its reverse.
		writeFolder(OLDEST, 2);
		writeFolder(NEWEST, 3);
		writeFolder(MIDDLE, 2);
		startToTheMainMenu();
	}

	/** A first launch: the first language, then any key skips the splash. */
	static void startToTheMainMenu() throws Exception {
		Emulator.startCamPlus();
		waitFor("language list", () -> CamPlus.dialog != null && page() != null);
		// Fire accepts the first language, which the list already has selected.
		press(-5);
		waitFor("splash", () -> CamPlus.mainMenu != null);
		press('1');
		waitFor("main menu", () -> page() == mainMenu());
	}

	@Test
	@Order(1)
	void browseListsTheCaptureFoldersNewestFirst() throws Exception {
		press(-2);
		press(-2);
		press(-5); // Browse
		// uri builds the same path form that PageView.path holds, so the newest folder can be
		// compared with the selection.
		waitFor("strip on the newest folder", () -> uri(NEWEST).equals(selectedFolder()));
		List paths = new ArrayList();
		// The browser's private list holds one PageView per folder, in display order.
		for (Object view : (Vector) field(SelectionPanel.class, "list", CamPlus.browser)) {
			paths.add(((PageView) view).path);
		}
		// Newest first is judged by the time in the folder name across both the Motion and Timer
		// modes, not by mode.
		assertEquals(Arrays.asList(uri(NEWEST), uri(MIDDLE), uri(OLDEST)), paths);
	}

	@Test
	@Order(2)
	void viewerPagesToTheSecondPicture() throws Exception {
		press(-5); // Open
		waitFor("viewer", () -> page() instanceof PageNavigatorView);
		// Kept so the lambda below polls the same pager object.
		PageView pager = ((PageNavigatorView) page()).pager;
		// The right key moves to the next picture; index counts from 0, so 1 is the second.
		press(-4);
		waitFor("second picture", () -> pager.index == 1);
		press(-7); // back to the strip on the same folder
		waitFor("strip on the same folder", () -> uri(NEWEST).equals(selectedFolder()));
	}

	@Test
	@Order(3)
	void detailsTellThePictureCount() throws Exception {
		press(-6); // Options, on Create GIF
		press(-1); // up round to Details
		press(-5);
		// Str.get(32) followed by the count; the newest folder was written with 3 pictures.
		waitFor("details", () -> dialogText().contains(Str.get(32) + " 3"));
		// Closes the details dialog.
		press(-5);
	}

	@Test
	@Order(4)
	void createGifWritesOneFramePerPicture() throws Exception {
		// The GIF is expected beside the mode folders, named by the folder's time, not inside the
		// capture folder.
		File gif = new File(CAMPLUS, "20240315T083000.gif");
		press(-6);
		press(-2); // down round to Create GIF
		press(-5);
		waitFor("done dialog", () -> dialogText().startsWith(Str.get(8)));
		// getNumImages(true) scans the whole stream, so every frame must be complete for the count
		// to come out.
		try (ImageInputStream input = ImageIO.createImageInputStream(gif)) {
			ImageReader reader = ImageIO.getImageReaders(input).next();
			reader.setInput(input);
			// One frame per picture in the newest folder.
			assertEquals(3, reader.getNumImages(true));
		}
		press(-5);
	}

	@Test
	@Order(5)
	void cKeyInTheViewerDeletesThePicture() throws Exception {
		// Opens the viewer again; the folder still has all 3 pictures after the GIF.
		press(-5);
		waitFor("viewer", () -> page() instanceof PageNavigatorView && ((PageNavigatorView) page()).pager.getPageCount() == 3);
		PageView pager = ((PageNavigatorView) page()).pager;
		// The pages vector holds paths starting at /root1, so resolving one against FS_ROOT gives
		// the file on disk.
		File picture = new File(Emulator.FS_ROOT, (String) ((Vector) field(PageView.class, "pages", pager)).elementAt(pager.index));
		assertTrue(picture.exists());
		press(-8); // C
		press(-5); // Yes
		waitFor("deleted picture", () -> !picture.exists());
		press(-7);
		waitFor("strip", () -> uri(NEWEST).equals(selectedFolder()));
	}

	@Test
	@Order(6)
	void deleteRemovesTheFolder() throws Exception {
		press(-6);
		press(-2); // Delete
		press(-5);
		press(-5); // Yes
		// The folder must be gone from disk, and the strip must then select the next folder in its
		// list, the middle one.
		waitFor("deleted folder", () -> !new File(CAMPLUS, NEWEST).exists());
		waitFor("strip on the next folder", () -> uri(MIDDLE).equals(selectedFolder()));
	}

	@Test
	@Order(7)
	void browseWithoutCaptureFoldersSaysSoAndReturnsToTheMenu() throws Exception {
		// Back from the strip to the main menu, with the focus still on Browse.
		press(-7);
		waitFor("main menu", () -> page() == mainMenu());
		// Empties the capture folders while the program runs, so the next Browse finds none.
		deleteTree(CAMPLUS);
		press(-5); // Browse
		// Str.get(13) is the message expected when there is nothing to browse.
		waitFor("dialog 13", () -> dialogText().equals(Str.get(13)));
		press(-5);
		// Checking that dialogPage is null makes sure the dialog has closed, not just that the
		// menu sits under it.
		waitFor("main menu", () -> page() == mainMenu() && dialogPage() == null);
	}

	@Test
	@Order(8)
	void moreSoftkeyOfADialogSendsItsOwnPayload() throws Exception {
		// A one-element array, because the anonymous EventNode cannot assign to a local but can
		// store into it.
		Object[] sent = new Object[1];
		EventNode target = new EventNode() {
			public void handleEvent(EventNode from, Object data) {
				sent[0] = data;
			}
		};
		// The event array's element 7 is the node to notify and element 10 is the payload; the
		// test expects the shown text from 13 and the payload to reach the target when the left
		// softkey is pressed.
		onAppThread(() -> new OverlayPanel().handleEvent(null, new Object[] { new Integer(13), new Integer(22), new Integer(-1), new Integer(-1),
				new Integer(62), null, null, target, null, null, "more" }));
		waitFor("dialog 13", () -> dialogText().equals(Str.get(13)));
		press(-6); // more
		waitFor("payload", () -> sent[0] != null);
		assertEquals("more", sent[0]);
	}

	@Test
	@Order(9)
	void menuWrapsPastAnItemThatTakesNoSelection() throws Exception {
		// A menu built by hand in the content panel; its first item takes no selection, like the
		// main menu's gap.
		SelectMenu menu = new SelectMenu(SoftkeyScreen.getInstance().contentPanel);
		new MenuItem(menu, 0, 256, false, false, false, false); // as the main menu's gap
		MenuItem first = new MenuItem(menu, 1, 256, true, true, true, true);
		MenuItem last = new MenuItem(menu, 2, 256, true, true, true, true);
		// The wait below expects this to make last the selected item.
		last.setPressed(true);
		// showPage and register run on the scheduler thread, where the program makes its own page
		// changes.
		onAppThread(() -> {
			SoftkeyScreen.getInstance().showPage(menu);
			menu.register();
		});
		waitFor("menu", () -> page() == menu);
		press(-2); // down, past the last item
		waitFor("first item", () -> field(SelectMenu.class, "selectedItem", menu) != last);
		// Wrapping from the last item must skip the gap item at the start and land on first.
		assertSame(first, field(SelectMenu.class, "selectedItem", menu));
	}

	/** Runs the program's code on its scheduler thread. */
	static void onAppThread(Runnable code) {
		// The BacklightTimer wraps the code, and a delay of 0 has the scheduler run it on its next
		// pass.
		Scheduler.scheduleTask(new BacklightTimer(timer -> code.run()), 0L);
	}

	static Widget page() {
		return SoftkeyScreen.getInstance().contentPanel.getCurrentPage();
	}

	/** The top level of the main menu. */
	static Widget mainMenu() {
		return (Widget) field(MainMenu.class, "mainGroup", CamPlus.mainMenu);
	}

	/** The capture folder selected in the strip, or null while the strip is not shown. */
	static String selectedFolder() {
		Widget page = page();
		// Reads ThumbnailStrip's private selected field; any other page gives null.
		PageView selected = page instanceof ThumbnailStrip ? (PageView) field(ThumbnailStrip.class, "selected", page) : null;
		return selected == null ? null : selected.path;
	}

	/**
	 * Reads a declared field by name, static when object is null; a reflection error becomes an
	 * AssertionError, so the test fails with that cause.
	 */
	static Object field(Class type, String name, Object object) {
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static Widget dialogPage() {
		return SoftkeyScreen.getDialogScreen().contentPanel.getCurrentPage();
	}

	/**
	 * Returns an empty string when no text dialog is shown, so equals and startsWith checks inside
	 * waitFor keep polling instead of throwing.
	 */
	static String dialogText() {
		Widget page = dialogPage();
		if (!(page instanceof TextAreaView)) {
			return "";
		}
		// Fills in the text's arguments as Str.format does, so the result can be compared with
		// Str.get output plus numbers.
		return Str.format((String) field(TextAreaView.class, "text", page), (Object[]) field(TextAreaView.class, "textArgs", page));
	}

	/**
	 * For example, uri("Timer/x") gives "/root1/images/CamPlus/Timer/x/".
	 */
	static String uri(String folder) {
		return "/root1/images/CamPlus/" + folder + "/";
	}

	/** JPEGs named by time, a second apart, from the folder's own time. */
	static void writeFolder(String folder, int pictures) throws Exception {
		File dir = new File(CAMPLUS, folder);
		dir.mkdirs();
		for (int i = 0; i < pictures; i++) {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			// Draws a band 40 pixels wide at x = i × 40, so each picture differs from the others.
			image.getGraphics().fillRect(i * 40, 0, 40, 240);
			// The file name keeps the folder name's first 13 characters, up to the minutes, and
			// adds "0" plus i as the seconds, so pictures 0 and 1 get seconds 00 and 01; this
			// gives two-digit seconds only for up to 10 pictures.
			ImageIO.write(image, "jpg", new File(dir, dir.getName().substring(0, 13) + "0" + i + ".jpg"));
		}
	}

	/**
	 * Deletes the children first because File.delete removes only empty directories; a missing
	 * file gives null children, and its delete simply returns false.
	 */
	static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}
}
