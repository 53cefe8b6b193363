/*
 * Runs the whole toolkit inside MicroEmulator, then tests a few classes on their own.
 * Emulator.setUp and initMIDlet start Midlet, which passes App's class name to PiaMidlet. App is
 * then built on the scheduler thread and publishes its Page through the static field. The test
 * thread polls that field, waits for the page's colour at a screen pixel, sends the fire key, and
 * checks which widget the page saw activate. The remaining tests cover Component child order,
 * BitImage pixels, RectUtils.inflateRect and an OutlineShape gradient.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.device.j2se.J2SEDevice;

import com.pelbelor.camplus.Emulator;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.PiaMidlet;

/**
 * The toolkit as the program joins it, with a plain page in place of the program's screens: the
 * page is shown on the softkey screen's ViewTransition, painted into the canvas's IntBitmap, and
 * gets the positive softkey's click.
 */
class ToolkitTest {

	/**
	 * Fully opaque, so the pixel read back from the surface can equal it exactly.
	 */
	static final int COLOR = 0xff12ab34;

	/**
	 * Written on the app's thread and polled by the test thread, hence volatile.
	 */
	static volatile Page page;

	/** Started by the scheduler thread in place of CamPlus. */
	public static final class App {
		public App() {
			ThemeLoader.loadTheme("/com/pelbelor/camplus/theme/theme.xml");
			Page shown = new Page(SoftkeyScreen.getInstance().contentPanel);
			// The listener is added before the page is shown. The field is set only after
			// register, so the test never sees a half-built page.
			SoftkeyScreen.addSoftkeyListener(shown);
			SoftkeyScreen.getInstance().showPage(shown);
			shown.register();
			page = shown;
		}
	}

	public static final class Midlet extends PiaMidlet {
		public Midlet() {
			super(App.class.getName());
		}
	}

	static final class Page extends ScreenEvent implements VisibilityListener {
		/**
		 * Set on the app's thread and read by the test thread in waitFor.
		 */
		volatile Widget clickedBy;

		Page(ViewTransition target) {
			super(target);
			setVisible(true);
			setClickable(true);
		}

		public void register() {
			// The page takes the margin of its target as its bounds before registering.
			setBounds(target.getMargin());
			super.register();
		}

		protected void onAttached() {
			// The whole page, in its own coordinates, is marked for repaint once attached.
			addDirtyRegion(getBounds().moveOriginTo(0, 0));
		}

		protected void paint(IntBitmap bitmap, boolean complete) {
			CanvasPainter.fillRect(bitmap, getBounds().moveOriginTo(0, 0), COLOR, -1);
		}

		public void onActivationChanged(Widget source, boolean state) {
			// Only activation is recorded, and deactivation leaves the field as it is.
			if (state) {
				clickedBy = source;
			}
		}
	}

	@Test
	void pageIsPaintedAndGetsThePositiveSoftkey() throws Exception {
		Common common = Emulator.setUp();
		common.initParams(new ArrayList(Arrays.asList("--appclassloader", "system", Midlet.class.getName())), null, J2SEDevice.class);
		common.initMIDlet(true);

		waitFor("the page", () -> page != null);
		// The page slides in from the right; its left edge is painted on the last frame.
		Rect area = page.target.getBounds();
		// Row-major index of the target's left column in the row at its vertical centre.
		int pixel = area.left + area.getCenterY() * GameCanvas.surface.getWidth();
		waitFor("the page's pixels", () -> GameCanvas.surface.getPixels()[pixel] == COLOR);
		Thread.sleep(300); // keys are suspended until the frame after the slide

		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		display.keyPressed(-5); // fire, the positive softkey
		display.keyReleased(-5);
		waitFor("the click", () -> page.clickedBy != null);
		assertSame(SoftkeyScreen.getPosSoftkey(), page.clickedBy);
	}

	@Test
	void childMovesToTheEndOfItsOwnParent() {
		Component parent = new Component();
		Component first = new Component();
		parent.addChild(first, 0);
		parent.addChild(new Component(), 1);
		// Adding first again at index 2 moves it within the same parent, and with two children it
		// ends at index 1.
		parent.addChild(first, 2);
		assertEquals(1, first.getIndex());
	}

	@Test
	void bitImageReadsBackTheBitsSet() throws Exception {
		Constructor<BitImage> constructor = BitImage.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		BitImage image = constructor.newInstance();
		image.resize(40, 2);
		// Sets one pixel opaque at (33, 1) and checks that its neighbour at x = 32 stays 0.
		image.blendPixel(33, 1, 0xff000000, 256);
		assertEquals(0xff, image.readPixel(33, 1) >>> 24);
		assertEquals(0, image.readPixel(32, 1));
	}

	@Test
	void inflateTakesItsAmounts() {
		Rect rect = new Rect(10, 10, 20, 20);
		RectUtils.inflateRect(rect, 2, 3);
		// Inflating by 2 across and 3 down gives 10-2=8, 10-3=7, 20+2=22 and 20+3=23.
		assertArrayEquals(new int[] { 8, 7, 22, 23 }, new int[] { rect.left, rect.top, rect.right, rect.bottom });
	}

	@Test
	void gradientRunsAcrossWhenNotVertical() {
		// The fourth argument false makes the gradient horizontal, so black to white across 10
		// pixels must differ from the first column to the last.
		OutlineShape gradient = new OutlineShape(0xff000000, 0xffffffff, false, 0);
		gradient.clip(new Rect(10, 2));
		IntBitmap bitmap = new IntBitmap(10, 2);
		gradient.apply(bitmap, true);
		assertNotEquals(bitmap.readPixel(0, 0), bitmap.readPixel(9, 0));
	}

	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms and fails with the given description after 10 seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for " + what);
			Thread.sleep(20);
		}
	}
}
