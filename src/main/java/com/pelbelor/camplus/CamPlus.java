package com.pelbelor.camplus;

import com.pelbelor.pia.BacklightTimer;
import com.pelbelor.pia.EventDispatcher;
import com.pelbelor.pia.EventNode;
import com.pelbelor.pia.EventTask;
import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.KeyChangeEvent;
import com.pelbelor.pia.KeyListener;
import com.pelbelor.pia.KeyManager;
import com.pelbelor.pia.NodeListener;
import com.pelbelor.pia.Platform;
import com.pelbelor.pia.Scheduler;
import com.pelbelor.pia.Storage;
import com.pelbelor.pia.TimerListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import unnamed.Filter;
import unnamed.PageView;
import unnamed.PixelsDrawer;
import unnamed.VisibilityListener;
import unnamed.Widget;
import unnamed.VectorUtils;
import unnamed.XmlElement;
import unnamed.SizeConstraint;
import unnamed.Str;
import unnamed.BusyScreen;
import unnamed.MainMenu;
import unnamed.SnapshotEncoder;
import unnamed.OverlayPanel;
import unnamed.SelectionPanel;
import unnamed.ImageParams;
import unnamed.MainMenuScreen2;
import unnamed.MainMenuScreen;
import unnamed.SoftkeyScreen;
import unnamed.FileConnection2;
import unnamed.CameraScreen;
import unnamed.ThemeLoader;
import unnamed.CameraScreen2;
import unnamed.Rect;
import unnamed.StringArrays;

public class CamPlus implements VisibilityListener, KeyListener, NodeListener, TimerListener {
  private BacklightTimer splashTask = new BacklightTimer(this);
  private SplashScreen splashView;
  private static boolean firstLaunch;
  public static int[] slideFromBelow;
  public static String phonePicturesUri;
  public static String memstickPicturesUri;
  public static BusyScreen busyScreen;
  public static OverlayPanel dialog;
  public static final EventNode closeDialog;
  public static int[] slideFromRight;
  private MainMenuScreen languageDialog;
  private static String[] languageCodes;
  public static int[] slideFromLeft;
	public static MainMenu mainMenu;
	public static MainMenuScreen2 timePicker;
	public static CameraScreen folderOptions;
	public static SelectionPanel browser;
	public static CameraScreen2 captureScreen;
	public static String folderName;
	private static ImageParams pictureEncoding;
	public static boolean memstickSaveDisabled;
	public static final int[] easeTable;

	public CamPlus() {
		Platform.forceBacklight(true);
		EventDispatcher.instance = null;
		// Pausing stays disabled until the splash timer fires; onTimerFired turns it back on.
		Scheduler.setPauseDisabled(true);
		// The static initialiser fills languageCodes from the BC-LANG property; this list is used
		// only when that gives null.
		if (CamPlus.languageCodes == null) {
			CamPlus.languageCodes = new String[] { "EN", "DE", "FR", "ES", "IT", "ZH", "ZS" };
		}
		ThemeLoader.loadTheme("/com/pelbelor/camplus/theme/theme.xml");
		// The first-launch path defers showSplash and initScreens until onNodeEvent sees
		// languageDialog finish. busyScreen is created first here, so initSettings keeps
		// this instance.
		if (CamPlus.firstLaunch) {
			CamPlus.busyScreen = new BusyScreen();
			CamPlus.busyScreen.start(0);
			initSettings();
			(this.languageDialog = new MainMenuScreen()).setListener(this);
			this.languageDialog.handleEvent(null, null);
			CamPlus.busyScreen.setActive(true);
		} else {
			// onTimerFired uses mainMenu, which initScreens creates; both paths call initScreens
			// right after showSplash.
			showSplash();
			initSettings();
			initScreens();
		}
	}
	
	/**
	 * Hands input and drawing to the splash until splashTask fires: keys go to onKeyStateChanged,
	 * and the softkey screen draws splashView.outputBuffer with header and footer hidden.
	 * onTimerFired undoes each of these.
	 */
	private void showSplash() {
		this.splashView = new SplashScreen();
		XmlElement splash = ThemeLoader.screen.childNamed("splash");
		// A stored language id outside languageCodes throws here, and the catch keeps the generic
		// splash node, as does a missing language child.
		try {
			final XmlElement child;
			if ((child = splash.childNamed(CamPlus.languageCodes[getLanguageId()].toLowerCase())) != null) {
				splash = child;
			}
		} catch (Exception ex) {}
		// Order matters: the background is decoded into outputBuffer, the foreground is drawn over
		// it, and only then does the fade run toward that buffer.
		this.splashView.setResourceTree(splash);
		this.splashView.loadBackground();
		this.splashView.loadForeground();
		this.splashView.drawForeground();
		this.splashView.runFade();
		// Any key press reschedules this task to 0 ms, which skips the rest of the splash.
		Scheduler.scheduleTask(this.splashTask, 3000L);
		Scheduler.cancelTasksOfType(KeyChangeEvent.class);
		Scheduler.cancelTasksOfType(EventTask.class);
		SoftkeyScreen.addSoftkeyListener(this);
		KeyManager.addListener(this);
		SoftkeyScreen.getInstance().mainPanel.setTarget(new PixelsDrawer(this.splashView.outputBuffer));
		SoftkeyScreen.getInstance().setHeaderEnabled(false);
		SoftkeyScreen.getInstance().setFooterEnabled(false);
	}

	/**
	 * Runs on both start paths and creates busyScreen only if the constructor has not. On
	 * first launch with more than one storage root, saving to the memory stick is switched on.
	 */
	private static void initSettings() {
		loadLanguage(getLanguageId(), false);
		if (CamPlus.busyScreen == null) {
			CamPlus.busyScreen = new BusyScreen();
		}
		CamPlus.dialog = new OverlayPanel();
		CamPlus.phonePicturesUri = FileConnection2.normalizePath("pia.file.uri.phone.pictures");
		CamPlus.memstickPicturesUri = FileConnection2.normalizePath("pia.file.uri.memstick.pictures");
		SoftkeyScreen.getSoftkeyScreen().setClipBounds(CamPlus.slideFromLeft);
		SoftkeyScreen.getDialogScreen().setClipBounds(CamPlus.slideFromBelow);
		if (CamPlus.firstLaunch && hasMultipleRoots()) {
			setSaveMs(true);
		}
	}

	private static void initScreens() {
		CamPlus.mainMenu = new MainMenu();
		CamPlus.timePicker = new MainMenuScreen2();
		CamPlus.folderOptions = new CameraScreen();
		CamPlus.browser = new SelectionPanel();
		CamPlus.captureScreen = new CameraScreen2();
	}
	
	/**
	 * Cancels every pending task, then shows s through dialog, which initSettings
	 * must have created. The TimerCallback passed along requests a scheduler stop when invoked.
	 * The repaint is flushed so the message appears at once.
	 */
	public static void showMessage(final String s) {
		Scheduler.cancelTasksOfType(Object.class);
		CamPlus.dialog.handleEvent(null, new Object[] { new Object[] { "%s", new Object[] { s } }, new Integer(17), new Integer(-1), new Integer(65), new Integer(-1), null, new TimerCallback(), null, null, null, null, new Object() });
		GameCanvas.flushRepaint();
	}

	/**
	 * Sorts and then reverses, so the result is in descending order. Names with a trailing slash
	 * get a 16-character key and others 15, the timestamp plus the slash; only the first element
	 * decides which. A null or empty vector is left as it is.
	 */
	public static void normalizeVector(final Vector vector, final boolean b) {
		if (vector == null || vector.size() == 0) {
			return;
		}
		final String[] array = new String[vector.size()];
		vector.copyInto(array);
		StringArrays.sortStrings(array, array[0].endsWith("/") ? 16 : 15, 15, true, false);
		vector.removeAllElements();
		VectorUtils.appendArray(vector, array);
		VectorUtils.reverse(vector);
	}

	/**
	 * Gathers entries from the Timer and Motion folders under both roots, then keeps only folder
	 * entries whose names match the timestamp form.
	 */
	public static Vector listCapturedFiles() {
		final Vector vector = new Vector();
		collectFiles(phonePicturesUri + "CamPlus/" + "Timer" + "/", "*", vector);
		collectFiles(phonePicturesUri + "CamPlus/" + "Motion" + "/", "*", vector);
		collectFiles(memstickPicturesUri + "CamPlus/" + "Timer" + "/", "*", vector);
		collectFiles(memstickPicturesUri + "CamPlus/" + "Motion" + "/", "*", vector);
		int n = 0;
		// n advances only when an entry is kept, because removal shifts the following entries
		// down.
		while (n < vector.size()) {
			final String s;
			if (!FileConnection2.isDirectoryPath(s = (String) vector.elementAt(n)) || !isCameraFileName(s)) {
				vector.removeElementAt(n);
			} else {
				++n;
			}
		}
		return vector;
	}

	// Names are timestamps of the form yyyyMMddTHHmmss.
	public static boolean isCameraFileName(final String s) {
		final String baseName;
		String substring;
		// Folder names lose the trailing slash; file names must end in .jpg or .gif and lose the
		// extension. Only the length of 15 and the 'T' at index 8 are checked, not the digits.
		if (FileConnection2.isDirectoryPath(baseName = FileConnection2.getBaseName(s))) {
			substring = baseName.substring(0, baseName.length() - 1);
		} else {
			if (!baseName.endsWith(".jpg") && !baseName.endsWith(".gif")) {
				return false;
			}
			substring = baseName.substring(0, baseName.length() - 4);
		}
		if (substring.length() == 15 && substring.charAt(8) == 'T') {
			return true;
		}
		return false;
	}

	/**
	 * Errors while opening or listing are swallowed, so an absent folder adds nothing to the
	 * vector.
	 */
	private static void collectFiles(final String url, final String s, final Vector vector) {
		FileConnection2 open = null;
		try {
			open = FileConnection2.open(url, 1);
			open.collectFiles(vector, s, false, false);
			open.tryMkdir();
		} catch (Exception ex) {
		} finally {
			if (open != null) {
				open.tryMkdir();
			}
		}
	}

	/**
	 * Resolves s against the memory-stick root when isSaveMs() holds, otherwise the phone root.
	 * Returns null if opening or touching fails, otherwise the full URI.
	 */
	private static String resolvePath(final String s) {
    final String storageRoot = isSaveMs() ? memstickPicturesUri : phonePicturesUri;
    FileConnection2 open = null;
    String s2 = storageRoot + s;
    try {
      open = FileConnection2.open(s2, 3);
      if (!open.isHidden()) {
        open.touch();
      }
    } catch (Throwable t) {
      return null;
    } finally {
      if (open != null) {
        open.tryMkdir();
      }
    }
    return s2;
  } 

  /**
   * Returns "HH:mm" from the four characters after the last 'T'. The end index drops the last
   * character, which for a folder is the trailing slash. Gives "" for non-camera names or on any
   * exception.
   */
  public static String getTimeFromName(final String s) {
    String string = "";
    if (isCameraFileName(s)) {
      try {
        final String substring;
        string = (substring = s.substring(s.lastIndexOf('T') + 1, s.length() - 1)).substring(0, 2) + ":" + substring.substring(2, 4);
      } catch (Exception ex) {
        string = "";
      }
    }
    return string;
  }

  /**
   * Takes the eight characters between the last '/' before the last 'T' and that 'T' and returns
   * them as yyyy-MM-dd. Gives "" for non-camera names or on failure.
   */
  public static String getDateFromName(final String s) {
    String string = "";
    if (isCameraFileName(s)) {
      try {
        int lastIndex;
        final String substring = s.substring(s.lastIndexOf('/', lastIndex = s.lastIndexOf('T')) + 1, lastIndex);
        int n = 0;
        int n2 = 4;
        string = substring.substring(n, n2) + "-";
        n = 4;
        n2 = 6;
        string = string + substring.substring(n, n2) + "-";
        n = 6;
        n2 = 8;
        string = string + substring.substring(n, n2);
      } catch (Exception ex) {
        string = "";
      }
    }
    return string;
  }

  /**
   * Replaces everything before "CamPlus/" with the graphics-folder name. A path without "CamPlus/"
   * makes indexOf return -1, substring throws, and "" is returned.
   */
  public static String toFullPath(final String s) {
    String normalizePath = "";
    if (isCameraFileName(s)) {
      try {
        normalizePath = Platform.readSystemProperty("fileconn.dir.graphics.name") + "/";
        int indexOf =  s.indexOf("CamPlus/");
        int length = s.length();
        normalizePath += s.substring(indexOf, length);
      } catch (Exception ex) {
        normalizePath = "";
      }
    }
    return normalizePath;
  }

  /**
   * The prefix test ignores case. If phonePicturesUri is still null, the exception path returns
   * "".
   */
  public static String getFolderLabel(final String s) {
    String localizedString = null;
    try {
      final String lowerCase = s.toLowerCase();
      final String lowerCase2 = CamPlus.phonePicturesUri.toLowerCase();
      if (lowerCase.startsWith(lowerCase2)) {
        localizedString = Str.get(53);
      } else {
        localizedString = Str.get(50);
      }
    } catch (Exception ex) {
      localizedString = "";
    }
    return localizedString;
  }

  public static String getAppFolder() {
    String normalizePath = null;
    try {
      normalizePath = Platform.readSystemProperty("fileconn.dir.graphics.name") + "/" +  "CamPlus";
    } catch (Exception ex) {
      normalizePath = "";
    }
    return normalizePath;
  }

  /**
   * Integer division truncates, so 1023 bytes shows "0 KB" and 2047 shows "1 KB". Non-camera names
   * and any failure also give "0 KB".
   */
  public static String getFileSizeText(final String s) {
    Object open = null;
    long modified = 0L;
    if (isCameraFileName(s)) {
      try {
        open = FileConnection2.open(s, 1);
        if (((FileConnection2)open).isDirectory()) {
          modified = ((FileConnection2)open).getModified(false);
        } else {
          modified = ((FileConnection2)open).getSize();
        }
      } catch (Throwable t) {
        modified = 0L;
      } finally {
        if (open != null) {
          ((FileConnection2)open).tryMkdir();
        }
      }
    }
    return modified / 1024L + " KB";
  }

  /**
   * True only when tryCreateDirectory reports success; any exception gives false.
   */
  public static boolean isFileReadable(final String s) {
    Object open = null;
    boolean b = false;
    try {
      open = FileConnection2.open(s, 3);
      if (!((FileConnection2)open).tryCreateDirectory()) {
        throw new IOException();
      }
      b = true;
    } catch (Throwable t) {
      b = false;
    } finally {
      if (open != null) {
        ((FileConnection2)open).tryMkdir();
      }
    }
    return b;
  }

  public static boolean hasLowStorage() {
    long availableSpace = -1L;
    Object open = null;
    try {
      open = FileConnection2.open(resolvePath("CamPlus/"), 1);
      availableSpace = ((FileConnection2)open).getAvailableSpace();
    } catch (Throwable t) {
      availableSpace = -1L;
    } finally {
      if (open != null) {
        ((FileConnection2)open).tryMkdir();
      }
    }
    // A failed or unknown space query counts as unlimited, so errors never report low storage. The
    // threshold is 1 MiB (1048576 bytes).
    if (availableSpace < 0L) {
      availableSpace = Long.MAX_VALUE;
    }
    return availableSpace < 1048576L;
  }

  public static void deleteFile(final String s) {
    FileConnection2 open = null;
    try {
      open = FileConnection2.open(s, 3);
      open.tryCreateFile();
    } catch (Throwable t) {
    } finally {
      if (open != null) {
        open.tryMkdir();
      }
    }
  }

  public static void postCallback(final EventNode eventNode) {
    CamPlus.dialog.handleEvent(null, new Object[] { new Integer(37), new Integer(20), new Integer(62), new Integer(-1), new Integer(-1), eventNode, null, null });
  }

  public static Rect createBounds() {
    return new Rect(GameCanvas.getWidth(), GameCanvas.getHeight());
  }

  public static String getPictureDir() {
    return resolvePath("CamPlus/");
  }

  public static SizeConstraint createEmptyLayer() {
    final SizeConstraint sizeConstraint = new SizeConstraint();
    sizeConstraint.setMaxSize(null);
    sizeConstraint.setFilters((int[])null);
    return sizeConstraint;
  }

  public static SizeConstraint createLayer(final Rect minSize) {
    final SizeConstraint sizeConstraint = new SizeConstraint();
    sizeConstraint.setMinSize(minSize);
    sizeConstraint.setFilters(new int[] { 3 });
    return sizeConstraint;
  }

  public static int getScreenWidth() {
    final ImageParams screenMode = findScreenMode();
    return (screenMode != null) ? screenMode.width : 640;
  }

  public static int getScreenHeight() {
    final ImageParams screenMode = findScreenMode();
    return (screenMode != null) ? screenMode.height : 480;
  }

  /**
   * Caches the first encoding of 480x640 or 640x480. When none matches, it returns null and caches
   * nothing, so every call rescans; getScreenWidth and getScreenHeight then fall back to 640x480.
   */
  public static ImageParams findScreenMode() {
    if (CamPlus.pictureEncoding != null) {
      return CamPlus.pictureEncoding;
    }
    final Vector encodings = SnapshotEncoder.getEncodings();
    for (int i = 0; i < encodings.size(); ++i) {
      final ImageParams cachedScreenMode2;
      if ((cachedScreenMode2 = (ImageParams)encodings.elementAt(i)).width == 480 && cachedScreenMode2.height == 640) {
        return CamPlus.pictureEncoding = cachedScreenMode2;
      }
      if (cachedScreenMode2.width == 640 && cachedScreenMode2.height == 480) {
        return CamPlus.pictureEncoding = cachedScreenMode2;
      }
    }
    return CamPlus.pictureEncoding;
  }

  /**
   * Builds the 15-character yyyyMMddTHHmmss form that isCameraFileName accepts, as long as the
   * year has four digits. Calendar field 2 is the zero-based month, hence the +1; 5, 11, 12, 13
   * and 1 are day, hour of day, minute, second and year.
   */
  private static String formatTimestamp(final long time) {
    final Calendar instance;
    (instance = Calendar.getInstance()).setTime(new Date(time));
    final String padTwoDigits = StringArrays.padTwoDigits(instance.get(2) + 1, 2, '0');
    final String padTwoDigits2 = StringArrays.padTwoDigits(instance.get(5), 2, '0');
    final String padTwoDigits3 = StringArrays.padTwoDigits(instance.get(11), 2, '0');
    final String padTwoDigits4 = StringArrays.padTwoDigits(instance.get(12), 2, '0');
    final String padTwoDigits5 = StringArrays.padTwoDigits(instance.get(13), 2, '0');
    return instance.get(1) + padTwoDigits + padTwoDigits2 + "T" + padTwoDigits3 + padTwoDigits4 + padTwoDigits5;
  }

  /**
   * time2 names the per-session folder and time names the file, both through formatTimestamp.
   * Folder levels are resolved parent first. A file of the same name is deleted before writing.
   * Returns false if opening, deleting or writing fails.
   */
  public static boolean saveImage(final byte[] array, final long time, final long time2) {
    resolvePath("CamPlus/");
    resolvePath("CamPlus/" + folderName);
    final String resolvePath3 = resolvePath(String.valueOf("CamPlus/" + folderName) + formatTimestamp(time2) + "/");
    final String string = resolvePath3 + formatTimestamp(time) + ".jpg";
    FileConnection2 open = null;
    try {
      open = FileConnection2.open(string, 3);
      open.delete();
      if (!open.writeBytes(array)) {
        throw new IllegalStateException();
      }
    } catch (Exception ex) {
      return false;
    } finally {
      if (open != null) {
        open.tryMkdir();
      }
    }
    return true;
  }

  public static void saveTimerTime(final byte[] array) {
    Storage.save("timer_time", array);
  }

  public static byte[] loadTimerTime() {
    byte[] load;
    if ((load = Storage.load("timer_time")) == null) {
      load = new byte[] { 0, 0, 1 };
    }
    return load;
  }

  /**
   * If loading language n throws, it falls back to index 0. When b is true it stores the index
   * that was actually loaded.
   */
  public static void loadLanguage(final int n, final boolean b) {
    InputStream resourceAsStream = CamPlus.class.getResourceAsStream("ac_str.dat");
    int n2 = n;
    try {
      Str.load(resourceAsStream, CamPlus.languageCodes, n2);
    } catch (Exception ex2) {
      n2 = 0;
      // The failed load has already read part of the stream, so the fallback opens it again.
      resourceAsStream = CamPlus.class.getResourceAsStream("ac_str.dat");
      Str.load(resourceAsStream, CamPlus.languageCodes, n2);
    }
    if (resourceAsStream != null) {
      try {
        resourceAsStream.close();
      } catch (IOException ex) {}
    }
    if (b) {
      Storage.save("lang_id", new byte[] { (byte)n2 });
    }
  }

  /**
   * The id is stored in one byte and read back signed, so ids above 127 come back negative.
   * Returns 0 when nothing is stored.
   */
  public static int getLanguageId() {
    final byte[] load;
    if ((load = Storage.load("lang_id")) == null) {
      return 0;
    }
    return load[0];
  }

  public static boolean hasMultipleRoots() {
    boolean b = false;
    try {
      b = (FileConnection2.listRoots().length > 1);
    } catch (Throwable t) {
      b = false;
    }
    return b;
  }

  public static void savePortCam(final boolean b) {
    Storage.save("port_cam", b ? Storage.marker : null);
  }

  public static boolean isPortCam() {
    return Storage.load("port_cam") != null;
  }

  /**
   * The flag is the presence of the record. isSaveMs reports false whenever memstickSaveDisabled
   * is set, whatever is stored.
   */
  public static void setSaveMs(final boolean b) {
    Storage.save("save_ms", b ? Storage.marker : null);
  }

  public static boolean isSaveMs() {
    return !CamPlus.memstickSaveDisabled && Storage.load("save_ms") != null;
  }

  public static String buildSummary(final PageView pageView) {
    return toFullPath(pageView.path) + "\n\n" + Str.get(32) + " " + pageView.detach().size() + "\n\n" + Str.get(6);
  }

  /**
   * Undoes the setup from showSplash, turns pausing back on after the constructor disabled it,
   * then shows mainMenu.
   */
  public final void onTimerFired(final BacklightTimer backlightTimer) {
    if (backlightTimer == this.splashTask) {
      final CamPlus camPlus = this;
      KeyManager.removeListener(this);
      SoftkeyScreen.removeSoftkeyListener(camPlus);
      this.splashView = null;
      SoftkeyScreen.getInstance().mainPanel.setTarget((Filter) null);
      SoftkeyScreen.getInstance().setHeaderEnabled(true);
      SoftkeyScreen.getInstance().setFooterEnabled(true);
      Scheduler.setPauseDisabled(false);
      CamPlus.mainMenu.handleEvent(null, null);
    }
  }

  public final void onVisibilityChanged(final Widget widget, final boolean b) {
    if (widget == SoftkeyScreen.getNegSoftkey()) {
      Scheduler.requestStop();
    }
  }

  public final void onKeyStateChanged(final KeyChangeEvent keyChangeEvent) {
    if (keyChangeEvent.hasPressedKeys() && this.splashTask != null) {
      Scheduler.rescheduleTask(this.splashTask, 0L);
    }
  }

  /**
   * Ends the first-launch flow: marks the launch, drops the dialog, then runs the same splash and
   * model setup as the other path.
   */
  public final void onNodeEvent(final EventNode eventNode, final EventNode eventNode2) {
    if (eventNode == this.languageDialog) {
      Platform.markFirstLaunch();
      this.languageDialog.setListener(null);
      this.languageDialog = null;
      showSplash();
      initScreens();
    }
  }

  static {
	  // Ease table of 64 entries rising monotonically from 0 at index 0 to 1024 at index 63;
	  // SplashScreen passes it to its RangeMapper.
	  final int[] array = new int[64];
	  (easeTable = array)[1] = 1;
	  array[2] = 3;
	  array[3] = 7;
	  array[4] = 12;
	  array[5] = 18;
	  array[6] = 26;
	  array[7] = 35;
	  array[8] = 45;
	  array[9] = 57;
	  array[10] = 69;
	  array[11] = 83;
	  array[12] = 97;
	  array[13] = 113;
	  array[14] = 129;
	  array[15] = 147;
	  array[16] = 165;
	  array[17] = 183;
	  array[18] = 203;
	  array[19] = 223;
	  array[20] = 244;
	  array[21] = 265;
	  array[22] = 287;
	  array[23] = 310;
	  array[24] = 333;
	  array[25] = 356;
	  array[26] = 379;
	  array[27] = 403;
	  array[28] = 427;
	  array[29] = 451;
	  array[30] = 475;
	  array[31] = 500;
	  array[32] = 524;
	  array[33] = 549;
	  array[34] = 573;
	  array[35] = 597;
	  array[36] = 621;
	  array[37] = 645;
	  array[38] = 668;
	  array[39] = 691;
	  array[40] = 714;
	  array[41] = 737;
	  array[42] = 759;
	  array[43] = 780;
	  array[44] = 801;
	  array[45] = 821;
	  array[46] = 841;
	  array[47] = 859;
	  array[48] = 877;
	  array[49] = 895;
	  array[50] = 911;
	  array[51] = 927;
	  array[52] = 941;
	  array[53] = 955;
	  array[54] = 967;
	  array[55] = 979;
	  array[56] = 989;
	  array[57] = 998;
	  array[58] = 1006;
	  array[59] = 1012;
	  array[60] = 1017;
	  array[61] = 1021;
	  array[62] = 1023;
	  array[63] = 1024;
    firstLaunch = Platform.isFirstLaunch();
    CamPlus.slideFromBelow = new int[] { 31 };
    CamPlus.slideFromLeft = new int[] { 32 };
    CamPlus.slideFromRight = new int[] { 33 };
    languageCodes = StringArrays.splitString(Platform.readAppProperty("BC-LANG"), ",");
    closeDialog = new ResetCallback();
  }
}
