/*
 * Checks the shipped theme, the string table, string formatting, XML text handling and text
 * layout. Before any test runs, loadTheme starts the emulator and puts a NokiaPlatform into
 * Platform's private static instance field by reflection. It then sets GameCanvas.surface to the
 * 176x220 screen and loads theme.xml last. The tests read the loaded dialogs, fonts and
 * ThemeLoader.screen through ThemeLoader's static methods and fields, so they depend on this one
 * setup.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.pelbelor.camplus.Emulator;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.NokiaPlatform;
import com.pelbelor.pia.Platform;

class ThemeAndTextTest {

	@BeforeAll
	static void loadTheme() throws Exception {
		Emulator.setUp();
		// as MainCanvas does: the fonts take their glyphs from the device font
		Field platform = Platform.class.getDeclaredField("instance");
		platform.setAccessible(true);
		platform.set(null, new NokiaPlatform(null));
		// the full-screen canvas of the default device
		GameCanvas.surface = new IntBitmap(176, 220);
		ThemeLoader.loadTheme("/com/pelbelor/camplus/theme/theme.xml");
	}

	@Test
	void shippedThemeHasEveryDialogTheSoftkeyScreenAsksFor() {
		String[] names = { "screen", "dialog_big", "dialog_softkey" };
		// Each of the three dialogs must have bounds on itself and on its header, content and
		// footer.
		for (int i = 0; i < names.length; i++) {
			XmlElement dialog = ThemeLoader.getDialog(names[i]);
			assertNotNull(dialog, names[i]);
			assertNotNull(ThemeLoader.getRectangle(dialog, "bounds"), names[i]);
			assertNotNull(ThemeLoader.getRectangle(dialog.childNamed("header"), "bounds"), names[i]);
			assertNotNull(ThemeLoader.getRectangle(dialog.childNamed("content"), "bounds"), names[i]);
			assertNotNull(ThemeLoader.getRectangle(dialog.childNamed("footer"), "bounds"), names[i]);
		}
		// The screen dialog's footer must also hold the softkeys area with its pos, neg and more
		// entries.
		XmlElement softkeys = ThemeLoader.getDialog("screen").childNamed("footer").childNamed("softkeys");
		assertNotNull(ThemeLoader.getRectangle(softkeys, "bounds"));
		assertNotNull(softkeys.childNamed("pos"));
		assertNotNull(softkeys.childNamed("neg"));
		assertNotNull(softkeys.childNamed("more"));
	}

	@Test
	void stringsLoadInBothLanguages() {
		String[] languages = { "EN", "DE" };
		Str.load(Str.class.getResourceAsStream("/com/pelbelor/camplus/ac_str.dat"), languages, 0);
		String english = Str.get(1);
		// Index 1 selects DE from the language list; the same string now differs from its EN text,
		// so the second load replaced the first.
		Str.load(Str.class.getResourceAsStream("/com/pelbelor/camplus/ac_str.dat"), languages, 1);
		assertEquals(2, Str.getLanguageCount());
		assertNotEquals(english, Str.get(1));
		// Checks that index 72 gives a loaded string and not text beginning with outOfBounds.
		assertFalse(Str.get(72).startsWith("outOfBounds"));
	}

	@Test
	void languageTheStreamLacksIsNotLoaded() {
		// FR is a language this stream lacks, so loading it at index 1 must throw
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> Str.load(
				Str.class.getResourceAsStream("/com/pelbelor/camplus/ac_str.dat"), new String[] { "EN", "FR" }, 1));
	}

	@Test
	void formatKeepsTheLastCharacterAndReadsAPlainWidth() {
		Object[] args = { Integer.valueOf(42) };
		assertEquals("42 pictures", Str.format("%d pictures", args));
		assertEquals("", Str.format("", args));
		// A width of 5 pads "42" on the left with three spaces.
		assertEquals("   42", Str.format("%5d", args));
	}

	@Test
	void imageOrFontThatDoesNotLoadIsNull() {
		Hashtable attributes = new Hashtable();
		attributes.put("name", "doc");
		// theme.xml is not an image or a font, so both loaders are expected to give null rather
		// than throw.
		attributes.put("src", "theme.xml");
		assertNull(ThemeLoader.getImage(new XmlElement("img", attributes, null), "doc"));
		XmlElement fonts = new XmlElement("fonts", new Hashtable(), null);
		// The element is kept only as a child of fonts, which getFont then searches for the name
		// "doc".
		new XmlElement("font", attributes, fonts);
		assertNull(ThemeLoader.getFont(fonts, "doc"));
	}

	@Test
	void textInChunksIsJoined() {
		// The empty b element splits the text into "one" and "two", and the parsed tree must show
		// them joined with nothing between.
		assertTrue(XmlParser.parse(new StringReader("<a>one<b/>two</a>"), true).toString().contains("onetwo"));
	}

	@Test
	void emptyStringHasWidthZero() {
		assertEquals(0, ThemeLoader.getFont(ThemeLoader.screen, "medium").measureWidth(""));
	}

	@Test
	void labelWrapsOnlyWhileAsked() {
		TextStyle label = new TextStyle();
		label.setElement(ThemeLoader.screen);
		label.applyStyle();
		label.setText("Two words");
		// A box 30 wide is too narrow for both words on one line, so wrapping must add height.
		label.clip(new Rect(30, 60));
		label.setWrapped(true);
		int wrappedHeight = label.getTextHeight();
		label.setWrapped(false);
		assertTrue(label.getTextHeight() < wrappedHeight);
	}

	@Test
	void labelDrawsAWordWithTheThemeFont() {
		TextStyle label = new TextStyle();
		label.setElement(ThemeLoader.screen);
		label.setStyleName("normal");
		label.applyStyle();
		label.setColor(0xffffffff);
		label.setText("Word");
		label.clip(new Rect(60, 20));
		IntBitmap bitmap = new IntBitmap(60, 20);
		// The pixels are copied first because apply draws into the same array.
		int[] before = (int[]) bitmap.getPixels().clone();
		label.apply(bitmap, false);
		assertFalse(Arrays.equals(before, bitmap.getPixels()));
	}
}
