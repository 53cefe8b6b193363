package com.pelbelor.camplus;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.cldc.file.FileSystem;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The in-process emulator of the tests, set up as org.microemu.app.Headless does, without a MIDlet:
 * the device profile of the README's start command (device/camplus/device.xml), record stores in memory, and the JSR-75 file
 * system rooted at fsroot in the tests' user.home, which the pom sets under target/, with the root that the profile's platform uses.
 */
public final class Emulator {

	public static final File FS_ROOT = new File(System.getProperty("user.home"), "fsroot");

	private static Common common;

	public static synchronized Common setUp() {
		if (common == null) {
			final DisplayComponent displayComponent = new NoUiDisplayComponent();
			final InputMethod inputMethod = new J2SEInputMethod();
			final FontManager fontManager = new J2SEFontManager();
			EmulatorContext context = new EmulatorContext() {
				private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

				public DisplayComponent getDisplayComponent() {
					return displayComponent;
				}

				public InputMethod getDeviceInputMethod() {
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay() {
					return deviceDisplay;
				}

				public FontManager getDeviceFontManager() {
					return fontManager;
				}

				public InputStream getResourceAsStream(String name) {
					return Emulator.class.getResourceAsStream(name.startsWith("/") ? name : "/" + name);
				}

				public boolean platformRequest(String url) {
					return false;
				}
			};
			common = new Common(context);
			List params = new ArrayList();
			params.add("--rms");
			params.add("memory");
			params.add("--classpath");
			params.add(new File("device").toURI().toString());
			common.initParams(params, new DeviceEntry("CamPlus device", null, "camplus/device.xml", true, false), J2SEDevice.class);
			new File(FS_ROOT, "root1/images").mkdirs();
			Map fsParams = new HashMap();
			fsParams.put(FileSystem.fsRootConfigProperty, FS_ROOT.getAbsolutePath());
			new FileSystem().registerImplementation(fsParams);
		}
		return common;
	}

	/** Starts CamPlusMidlet with the app properties of camplus.jad, as the README's start command does. */
	public static void startCamPlus() {
		Common common = setUp();
		common.initParams(new ArrayList(Arrays.asList("--appclassloader", "system", "--propertiesjad", "camplus.jad",
				"com.pelbelor.camplus.CamPlusMidlet")), null, J2SEDevice.class);
		common.initMIDlet(true);
	}

	/** Waits first, since keys are dropped while a page slides in (ViewTransition suspends the KeyManager). */
	public static void press(int keyCode) throws InterruptedException {
		Thread.sleep(600);
		DisplayAccess display = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
		display.keyPressed(keyCode);
		display.keyReleased(keyCode);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue(System.currentTimeMillis() < end, "timed out waiting for the " + what);
			Thread.sleep(20);
		}
	}
}
