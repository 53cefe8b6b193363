/*
 * Boots the camera application and holds the shared state and helpers its screens use. The
 * constructor loads the theme, then takes one of two paths. On first launch it shows a language
 * dialog, and onNodeEvent runs showSplash and initScreens once that dialog completes; otherwise it
 * goes straight to showSplash, initSettings and initScreens. After the splash fades in, a
 * three-second task, brought forward by any key press, restores the softkey screen and opens
 * mainMenu. Static helpers parse timestamp-named captures, pick the phone or memory-stick folder,
 * write JPEG data and keep settings as Storage records.
 */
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

/**
 * Each listener callback first checks its source widget, timer or node, so events from other
 * senders are ignored.
 */
public class CamPlus implements VisibilityListener, KeyListener, NodeListener, TimerListener {
  /**
   * Scheduled by showSplash for 3000 ms and moved to 0 ms by onKeyStateChanged; onTimerFired
   * compares against this instance.
   */
  private BacklightTimer splashTask = new BacklightTimer(this);
  private SplashScreen splashView;
  /**
   * Set once in the static block and never cleared here, so it keeps its value for the whole run
   * even after onNodeEvent marks the launch.
   */
  private static boolean firstLaunch;
  public static int[] slideFromBelow;
  /**
   * Normalized in initSettings; listCapturedFiles scans CamPlus/Timer/ and CamPlus/Motion/ under
   * this root and under memstickPicturesUri.
   */
  public static String phonePicturesUri;
  public static String memstickPicturesUri;
  public static BusyScreen busyScreen;
  public static OverlayPanel dialog;
  /**
   * A ResetCallback that clears the dialog screen's page before passing the event on.
   */
  public static final EventNode closeDialog;
  public static int[] slideFromRight;
  private MainMenuScreen languageDialog;
  /**
   * Filled from the BC-LANG property in the static block; the constructor substitutes a fixed
   * seven-code list only if that gave null. Stored language ids index this array.
   */
  private static String[] languageCodes;
  public static int[] slideFromLeft;
	public static MainMenu mainMenu;
	public static MainMenuScreen2 timePicker;
	public static CameraScreen folderOptions;
	public static SelectionPanel browser;
	public static CameraScreen2 captureScreen;
	/**
	 * saveImage concatenates this directly before the session timestamp.
	 */
	public static String folderName;
	/**
	 * Cache for findPictureEncoding; once set it is returned without rescanning.
	 */
	private static ImageParams pictureEncoding;
	/**
	 * When true, isSaveMs reports false whatever save_ms holds.
	 */
	public static boolean memstickSaveDisabled;
	/**
	 * 64 non-decreasing values from 0 to 1024 that SplashScreen wraps in its fade curve.
	 */
	public static final int[] easeTable;

	public CamPlus() {
		Platform.forceBacklight(true);
		EventDispatcher.instance = null;
		Scheduler.setPauseDisabled(true);
		// Only reached when the static block produced null.
		if (CamPlus.languageCodes == null) {
			CamPlus.languageCodes = new String[] { "EN", "DE", "FR", "ES", "IT", "ZH", "ZS" };
		}
		// Must precede showSplash, which reads ThemeLoader.screen for the splash element.
		ThemeLoader.loadTheme("/com/pelbelor/camplus/theme/theme.xml");
		// The first-launch path defers showSplash and initScreens until onNodeEvent sees
		// languageDialog finish. busyScreen is created first here, so initSettings keeps
		// this instance.
		if (CamPlus.firstLaunch) {
			CamPlus.busyScreen = new BusyScreen();
			CamPlus.busyScreen.start(0);
			initSettings();
			this.languageDialog = new MainMenuScreen();
			// Registering this as listener is what later routes the dialog's completion to
			// onNodeEvent.
			this.languageDialog.setListener(this);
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
	 * Builds the splash from the theme's splash element, preferring a child named by the stored
	 * language's code in lower case; for example, id 1 with the fixed list picks "de". runFade
	 * blocks until the fade ends, and only then is the 3000 ms timer started, so the splash stays
	 * at least that long unless a key is pressed. Key and softkey listening lasts until
	 * onTimerFired removes it.
	 */
	private void showSplash() {
		this.splashView = new SplashScreen();
		XmlElement splash = ThemeLoader.screen.childNamed("splash");
		// An id outside languageCodes throws and is swallowed, and a missing child returns null;
		// both keep the generic splash node.
		try {
			final XmlElement child;
			if ((child = splash.childNamed(CamPlus.languageCodes[getLanguageId()].toLowerCase())) != null) {
				splash = child;
			}
		} catch (Exception ex) {}
		this.splashView.setResourceTree(splash);
		// Order matters: the background is decoded into outputBuffer and the foreground drawn over
		// it before runFade blends that finished image onto the screen.
		this.splashView.loadBackground();
		this.splashView.loadForeground();
		this.splashView.drawForeground();
		this.splashView.runFade();
		Scheduler.scheduleTask(this.splashTask, 3000L);
		// Key-change and event tasks already queued are discarded so they are not handled once the
		// splash is up.
		Scheduler.cancelTasksOfType(KeyChangeEvent.class);
		Scheduler.cancelTasksOfType(EventTask.class);
		SoftkeyScreen.addSoftkeyListener(this);
		KeyManager.addListener(this);
		// The main panel shows the splash output buffer until onTimerFired sets the target back to
		// null.
		SoftkeyScreen.getInstance().mainPanel.setTarget(new PixelsDrawer(this.splashView.outputBuffer));
		SoftkeyScreen.getInstance().setHeaderEnabled(false);
		SoftkeyScreen.getInstance().setFooterEnabled(false);
	}

	/**
	 * Runs on both start paths and creates busyScreen only if the constructor has not. On
	 * first launch with more than one storage root, saving to the memory stick is switched on.
	 */
	private static void initSettings() {
		// save false applies the stored id, or 0 if none, without rewriting lang_id.
		loadLanguage(getLanguageId(), false);
		if (CamPlus.busyScreen == null) {
			CamPlus.busyScreen = new BusyScreen();
		}
		CamPlus.dialog = new OverlayPanel();
		// Both roots come from these property names; listCapturedFiles and resolvePath build on
		// them.
		CamPlus.phonePicturesUri = FileConnection2.normalizePath("pia.file.uri.phone.pictures");
		CamPlus.memstickPicturesUri = FileConnection2.normalizePath("pia.file.uri.memstick.pictures");
		SoftkeyScreen.getSoftkeyDialogScreen().setSlideModes(CamPlus.slideFromLeft);
		SoftkeyScreen.getDialogScreen().setSlideModes(CamPlus.slideFromBelow);
		if (CamPlus.firstLaunch && hasMultipleRoots()) {
			setSaveMs(true);
		}
	}

	/**
	 * Creates the five screens held in static fields; onTimerFired later opens mainMenu.
	 */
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
		// s is wrapped as the single argument to a "%s" format, and the TimerCallback sits in the
		// seventh slot of the argument array.
		CamPlus.dialog.handleEvent(null, new Object[] { new Object[] { "%s", new Object[] { s } }, new Integer(17), new Integer(-1), new Integer(65), new Integer(-1), null, new TimerCallback(), null, null, null, null, new Object() });
		GameCanvas.flushRepaint();
	}

	/**
	 * Orders string paths so that, with yyyyMMddTHHmmss names, the latest timestamp comes first; a
	 * null or empty vector is left unchanged.
	 */
	public static void sortNewestFirst(final Vector vector, final boolean b) {
		if (vector == null || vector.size() == 0) {
			return;
		}
		final String[] array = new String[vector.size()];
		vector.copyInto(array);
		// The first entry alone chooses 16 or 15 for all entries by whether it ends in "/"; a
		// timestamp folder name with its slash is 16 characters, a bare timestamp 15.
		StringArrays.sortStrings(array, array[0].endsWith("/") ? 16 : 15, 15, true, false);
		vector.removeAllElements();
		VectorUtils.appendArray(vector, array);
		// Reversing the ascending sort puts newest first, and the vector's contents are replaced
		// in place, so callers keep their reference.
		VectorUtils.reverse(vector);
	}

	/**
	 * Gathers entries from the Timer and Motion folders on both roots in that order; a folder that
	 * cannot be opened contributes nothing. Only directory entries whose names pass
	 * isCameraFileName survive, so loose .jpg files are dropped.
	 */
	public static Vector listCapturedFiles() {
		final Vector vector = new Vector();
		collectFiles(phonePicturesUri + "CamPlus/" + "Timer" + "/", "*", vector);
		collectFiles(phonePicturesUri + "CamPlus/" + "Motion" + "/", "*", vector);
		collectFiles(memstickPicturesUri + "CamPlus/" + "Timer" + "/", "*", vector);
		collectFiles(memstickPicturesUri + "CamPlus/" + "Motion" + "/", "*", vector);
		int i = 0;
		// i advances only when an entry is kept, because removal shifts the following entries
		// down.
		while (i < vector.size()) {
			final String s;
			if (!FileConnection2.isDirectoryPath(s = (String) vector.elementAt(i)) || !isCameraFileName(s)) {
				vector.removeElementAt(i);
			} else {
				++i;
			}
		}
		return vector;
	}

	// Names are timestamps of the form yyyyMMddTHHmmss.
	public static boolean isCameraFileName(final String s) {
		final String baseName;
		String timestamp;
		// A folder name loses its trailing slash and a .jpg or .gif name its four-character
		// extension, so "yyyyMMddTHHmmss/" and "yyyyMMddTHHmmss.jpg" both leave 15 characters.
		if (FileConnection2.isDirectoryPath(baseName = FileConnection2.getBaseName(s))) {
			timestamp = baseName.substring(0, baseName.length() - 1);
		} else {
			if (!baseName.endsWith(".jpg") && !baseName.endsWith(".gif")) {
				return false;
			}
			timestamp = baseName.substring(0, baseName.length() - 4);
		}
		// Only the length and the T at index 8 are checked; the other characters are not examined.
		if (timestamp.length() == 15 && timestamp.charAt(8) == 'T') {
			return true;
		}
		return false;
	}

	/**
	 * Appends entries of url matching pattern to vector; any failure is swallowed, keeping
	 * whatever was appended before it.
	 */
	private static void collectFiles(final String url, final String pattern, final Vector vector) {
		FileConnection2 folder = null;
		try {
			folder = FileConnection2.open(url, 1);
			folder.collectFiles(vector, pattern, false, false);
			folder.close();
		} catch (Exception ex) {
		} finally {
			if (folder != null) {
				folder.close();
			}
		}
	}

	/**
	 * Resolves s against the memory-stick root when isSaveMs() holds, otherwise the phone root.
	 * Returns null if opening or making the folder fails, otherwise the full URI.
	 */
	private static String resolvePath(final String s) {
    // isSaveMs is read on each call, so a change to save_ms or memstickSaveDisabled takes effect
    // on the next path resolved.
    final String storageRoot = isSaveMs() ? memstickPicturesUri : phonePicturesUri;
    FileConnection2 folder = null;
    String path = storageRoot + s;
    try {
      folder = FileConnection2.open(path, 3);
      // Only the last level named in s is made here; saveImage therefore resolves each parent
      // folder before the leaf.
      if (!folder.exists()) {
        folder.mkdir();
      }
    } catch (Throwable t) {
      return null;
    } finally {
      if (folder != null) {
        folder.close();
      }
    }
    return path;
  } 

  /**
   * Reads HH:mm from the digits after the last T; for example, ".../yyyyMMddT153000/" gives
   * "15:30". A .jpg name works too, since only the first four of those characters are used. Names
   * rejected by isCameraFileName give "".
   */
  public static String getTimeFromName(final String s) {
    String time = "";
    if (isCameraFileName(s)) {
      try {
        final String digits = s.substring(s.lastIndexOf('T') + 1, s.length() - 1);
        time = digits.substring(0, 2) + ":" + digits.substring(2, 4);
      } catch (Exception ex) {
        time = "";
      }
    }
    return time;
  }

  /**
   * Reads the eight digits between the name's starting slash and the last T and returns them as
   * yyyy-MM-dd. lastIndexOf('/', t) searches backwards from the T, so folders earlier in the path
   * are skipped.
   */
  public static String getDateFromName(final String s) {
    String date = "";
    if (isCameraFileName(s)) {
      try {
        final int t = s.lastIndexOf('T');
        final String digits = s.substring(s.lastIndexOf('/', t) + 1, t);
        date = digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6, 8);
      } catch (Exception ex) {
        date = "";
      }
    }
    return date;
  }

  /**
   * Builds a display path from the graphics directory's name, a slash, and the part of s from its
   * first "CamPlus/"; a name without "CamPlus/" makes substring(-1) throw and gives "".
   */
  public static String toFullPath(final String s) {
    String fullPath = "";
    if (isCameraFileName(s)) {
      try {
        fullPath = Platform.readSystemProperty("fileconn.dir.graphics.name") + "/";
        fullPath += s.substring(s.indexOf("CamPlus/"));
      } catch (Exception ex) {
        fullPath = "";
      }
    }
    return fullPath;
  }

  /**
   * Compares s with the phone root, ignoring case: string 53 for phone paths and string 50 for all
   * others; a null s or root gives "".
   */
  public static String getFolderLabel(final String s) {
    String label = null;
    try {
      if (s.toLowerCase().startsWith(CamPlus.phonePicturesUri.toLowerCase())) {
        label = Str.get(53);
      } else {
        label = Str.get(50);
      }
    } catch (Exception ex) {
      label = "";
    }
    return label;
  }

  /**
   * Same graphics directory name as toFullPath, with "/CamPlus" appended; a failure reading it
   * gives "".
   */
  public static String getAppFolder() {
    String folder = null;
    try {
      folder = Platform.readSystemProperty("fileconn.dir.graphics.name") + "/CamPlus";
    } catch (Exception ex) {
      folder = "";
    }
    return folder;
  }

  /**
   * Folders are sized by their contents and files by length, then divided by 1024 rounding down;
   * for example, 2047 bytes gives "1 KB". Rejected names and errors give "0 KB".
   */
  public static String getFileSizeText(final String s) {
    FileConnection2 file = null;
    long size = 0L;
    if (isCameraFileName(s)) {
      try {
        file = FileConnection2.open(s, 1);
        if (file.isDirectory()) {
          size = file.getDirectorySize(false);
        } else {
          size = file.getSize();
        }
      } catch (Throwable t) {
        size = 0L;
      } finally {
        if (file != null) {
          file.close();
        }
      }
    }
    return size / 1024L + " KB";
  }

  /**
   * Deletes the folder s through deleteDirectory; true only when that reports success, and
   * any exception gives false.
   */
  public static boolean deleteFolder(final String s) {
    FileConnection2 folder = null;
    boolean deleted = false;
    try {
      folder = FileConnection2.open(s, 3);
      if (!folder.deleteDirectory()) {
        // A false result is turned into an exception so it reaches the same catch as other errors.
        throw new IOException();
      }
      deleted = true;
    } catch (Throwable t) {
      deleted = false;
    } finally {
      if (folder != null) {
        folder.close();
      }
    }
    return deleted;
  }

  /**
   * Reports true only when the free space of the current save folder is known and below 1048576
   * bytes (1 MiB). A failed lookup or negative value becomes Long.MAX_VALUE and so counts as
   * plenty.
   */
  public static boolean hasLowStorage() {
    long availableSpace = -1L;
    FileConnection2 folder = null;
    try {
      folder = FileConnection2.open(resolvePath("CamPlus/"), 1);
      availableSpace = folder.getAvailableSpace();
    } catch (Throwable t) {
      availableSpace = -1L;
    } finally {
      if (folder != null) {
        folder.close();
      }
    }
    if (availableSpace < 0L) {
      availableSpace = Long.MAX_VALUE;
    }
    return availableSpace < 1048576L;
  }

  /**
   * Every error is swallowed and nothing is returned, so callers cannot tell whether the file
   * went.
   */
  public static void deleteFile(final String s) {
    FileConnection2 file = null;
    try {
      file = FileConnection2.open(s, 3);
      file.delete();
    } catch (Throwable t) {
    } finally {
      if (file != null) {
        file.close();
      }
    }
  }

  public static void showLowStorage(final EventNode next) {
    CamPlus.dialog.handleEvent(null, new Object[] { new Integer(37), new Integer(20), new Integer(62), new Integer(-1), new Integer(-1), next, null, null });
  }

  public static Rect createScreenBounds() {
    return new Rect(GameCanvas.getWidth(), GameCanvas.getHeight());
  }

  public static String getPictureDir() {
    return resolvePath("CamPlus/");
  }

  public static SizeConstraint createUnlimitedSize() {
    final SizeConstraint sizeConstraint = new SizeConstraint();
    sizeConstraint.setMaxSize(null);
    sizeConstraint.setFilters(null);
    return sizeConstraint;
  }

  public static SizeConstraint createFittedSize(final Rect minSize) {
    final SizeConstraint sizeConstraint = new SizeConstraint();
    sizeConstraint.setMinSize(minSize);
    sizeConstraint.setFilters(new int[] { 3 });
    return sizeConstraint;
  }

  public static int getPictureWidth() {
    final ImageParams encoding = findPictureEncoding();
    return (encoding != null) ? encoding.width : 640;
  }

  public static int getPictureHeight() {
    final ImageParams encoding = findPictureEncoding();
    return (encoding != null) ? encoding.height : 480;
  }

  /**
   * Caches the first encoding of 480x640 or 640x480. When none matches, it returns null and caches
   * nothing, so every call rescans; getPictureWidth and getPictureHeight then fall back to 640x480.
   */
  public static ImageParams findPictureEncoding() {
    if (CamPlus.pictureEncoding != null) {
      return CamPlus.pictureEncoding;
    }
    // Either orientation is accepted, and whichever the encoder lists first wins.
    final Vector encodings = SnapshotEncoder.getEncodings();
    for (int i = 0; i < encodings.size(); ++i) {
      final ImageParams encoding = (ImageParams)encodings.elementAt(i);
      if (encoding.width == 480 && encoding.height == 640) {
        return CamPlus.pictureEncoding = encoding;
      }
      if (encoding.width == 640 && encoding.height == 480) {
        return CamPlus.pictureEncoding = encoding;
      }
    }
    // Reached only when nothing matched, so this returns the still-null cache.
    return CamPlus.pictureEncoding;
  }

  /**
   * Builds the 15-character yyyyMMddTHHmmss form that isCameraFileName accepts, as long as the
   * year has four digits. Calendar's month is zero-based, hence the +1.
   */
  private static String formatTimestamp(final long time) {
    final Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(time));
    final String month = StringArrays.padTwoDigits(calendar.get(Calendar.MONTH) + 1, 2, '0');
    final String day = StringArrays.padTwoDigits(calendar.get(Calendar.DAY_OF_MONTH), 2, '0');
    final String hour = StringArrays.padTwoDigits(calendar.get(Calendar.HOUR_OF_DAY), 2, '0');
    final String minute = StringArrays.padTwoDigits(calendar.get(Calendar.MINUTE), 2, '0');
    final String second = StringArrays.padTwoDigits(calendar.get(Calendar.SECOND), 2, '0');
    // The int year is joined to the String month, so the whole expression is string concatenation;
    // a time of 9:05:07 gives "T090507".
    return calendar.get(Calendar.YEAR) + month + day + "T" + hour + minute + second;
  }

  /**
   * sessionTime names the per-session folder and time names the file, both through
   * formatTimestamp. Folder levels are resolved parent first. A file of the same name is deleted
   * before writing. Returns false if opening, deleting or writing fails.
   */
  public static boolean saveImage(final byte[] jpeg, final long time, final long sessionTime) {
    // Made in turn: CamPlus/, then CamPlus/ plus folderName, then the session folder formatted
    // from sessionTime.
    resolvePath("CamPlus/");
    resolvePath("CamPlus/" + folderName);
    final String folder = resolvePath("CamPlus/" + folderName + formatTimestamp(sessionTime) + "/");
    final String path = folder + formatTimestamp(time) + ".jpg";
    FileConnection2 file = null;
    try {
      file = FileConnection2.open(path, 3);
      file.create();
      // writeBytes reporting false becomes an exception so it leaves through the same return false
      // path.
      if (!file.writeBytes(jpeg)) {
        throw new IllegalStateException();
      }
    } catch (Exception ex) {
      return false;
    } finally {
      if (file != null) {
        file.close();
      }
    }
    return true;
  }

  public static void saveTimerTime(final byte[] time) {
    Storage.save("timer_time", time);
  }

  public static byte[] loadTimerTime() {
    byte[] time = Storage.load("timer_time");
    if (time == null) {
      // With nothing stored yet, a fixed three-byte default is returned instead of null.
      time = new byte[] { 0, 0, 1 };
    }
    return time;
  }

  /**
   * If loading language languageId throws, it falls back to index 0. When save is true it stores
   * the index that was actually loaded.
   */
  public static void loadLanguage(final int languageId, final boolean save) {
    InputStream resourceAsStream = CamPlus.class.getResourceAsStream("ac_str.dat");
    int loaded = languageId;
    try {
      Str.load(resourceAsStream, CamPlus.languageCodes, loaded);
    } catch (Exception ex2) {
      loaded = 0;
      // The failed load has already read part of the stream, so the fallback opens it again.
      resourceAsStream = CamPlus.class.getResourceAsStream("ac_str.dat");
      // An exception from this second load is not caught and leaves loadLanguage.
      Str.load(resourceAsStream, CamPlus.languageCodes, loaded);
    }
    if (resourceAsStream != null) {
      try {
        resourceAsStream.close();
      } catch (IOException ex) {}
    }
    if (save) {
      // One byte holds the index, which getLanguageId reads back as a signed value.
      Storage.save("lang_id", new byte[] { (byte)loaded });
    }
  }

  public static int getLanguageId() {
    final byte[] id = Storage.load("lang_id");
    if (id == null) {
      return 0;
    }
    return id[0];
  }

  public static boolean hasMultipleRoots() {
    boolean multiple = false;
    try {
      // Any failure while listing counts as a single root.
      multiple = (FileConnection2.listRoots().length > 1);
    } catch (Throwable t) {
      multiple = false;
    }
    return multiple;
  }

  public static void savePortCam(final boolean on) {
    // The flag is the record's presence: on stores Storage.marker, off passes null, and isPortCam
    // tests for non-null. save_ms uses the same scheme.
    Storage.save("port_cam", on ? Storage.marker : null);
  }

  public static boolean isPortCam() {
    return Storage.load("port_cam") != null;
  }

  public static void setSaveMs(final boolean on) {
    Storage.save("save_ms", on ? Storage.marker : null);
  }

  public static boolean isSaveMs() {
    // memstickSaveDisabled overrides the stored choice without changing it.
    return !CamPlus.memstickSaveDisabled && Storage.load("save_ms") != null;
  }

  public static String buildFolderDeleteQuestion(final PageView pageView) {
    // Joins the display path, string 32 with the page count, and string 6, with blank lines
    // between.
    return toFullPath(pageView.path) + "\n\n" + Str.get(32) + " " + pageView.getPages().size() + "\n\n" + Str.get(6);
  }

  /**
   * Undoes the setup from showSplash, turns pausing back on after the constructor disabled it,
   * then shows mainMenu.
   */
  public final void onTimerFired(final BacklightTimer timer) {
    if (timer == this.splashTask) {
      KeyManager.removeListener(this);
      SoftkeyScreen.removeSoftkeyListener(this);
      this.splashView = null;
      SoftkeyScreen.getInstance().mainPanel.setTarget(null);
      SoftkeyScreen.getInstance().setHeaderEnabled(true);
      SoftkeyScreen.getInstance().setFooterEnabled(true);
      Scheduler.setPauseDisabled(false);
      CamPlus.mainMenu.handleEvent(null, null);
    }
  }

  public final void onActivationChanged(final Widget widget, final boolean pressed) {
    // Registered only during the splash, so the negative softkey then requests a scheduler stop
    // whatever pressed says.
    if (widget == SoftkeyScreen.getNegSoftkey()) {
      Scheduler.requestStop();
    }
  }

  public final void onKeyStateChanged(final KeyChangeEvent keyChangeEvent) {
    // Any pressed key during the splash moves the timer to fire now instead of after the rest of
    // its 3000 ms.
    if (keyChangeEvent.hasPressedKeys() && this.splashTask != null) {
      Scheduler.rescheduleTask(this.splashTask, 0L);
    }
  }

  /**
   * Ends the first-launch flow: marks the launch, drops the dialog, then runs the same splash and
   * screen setup as the other path.
   */
  public final void onNodeEvent(final EventNode sender, final EventNode target) {
    if (sender == this.languageDialog) {
      Platform.markFirstLaunch();
      this.languageDialog.setListener(null);
      // Clearing the listener and the field means a later event from this dialog no longer matches
      // and is ignored.
      this.languageDialog = null;
      showSplash();
      initScreens();
    }
  }

  static {
	  easeTable = new int[] {
		  0, 1, 3, 7, 12, 18, 26, 35, 45, 57, 69, 83, 97, 113, 129, 147,
		  165, 183, 203, 223, 244, 265, 287, 310, 333, 356, 379, 403, 427, 451, 475, 500,
		  524, 549, 573, 597, 621, 645, 668, 691, 714, 737, 759, 780, 801, 821, 841, 859,
		  877, 895, 911, 927, 941, 955, 967, 979, 989, 998, 1006, 1012, 1017, 1021, 1023, 1024
	  };
    // Read before any constructor runs, since the constructor branches on it.
    firstLaunch = Platform.isFirstLaunch();
    CamPlus.slideFromBelow = new int[] { 31 };
    CamPlus.slideFromLeft = new int[] { 32 };
    CamPlus.slideFromRight = new int[] { 33 };
    languageCodes = StringArrays.splitString(Platform.readAppProperty("BC-LANG"), ",");
    closeDialog = new ResetCallback();
  }
}
