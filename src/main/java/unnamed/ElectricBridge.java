/*
 * Acts as a static hub for the picture-saving code. It keeps the shared screen and manager objects
 * and stores small settings in ByteStore under string keys. It also builds, lists and inspects
 * CamPlus picture folders on either the phone root or the memory-stick root. init() must run
 * first: it loads strings, turns on memory-stick saving on a first run and fills both root paths
 * that the path helpers read. savePicture writes through resolveDir, whose root follows
 * isSavingToMemstick() at call time. parseTime and parseDate read back the folder names that
 * formatTimestamp builds.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class ElectricBridge {
  /**
   * Evaluated once at class initialization, so it stays true for the rest of the process even
   * after markFirstRunDone stores the key.
   */
  public static final boolean firstRun = isFirstRun();
  /**
   * Inserted between "CamPlus/" and the timestamp folder by savePicture, so it must be set before
   * saving; StringBuffer appends a null reference as the text "null".
   */
  public static String subfolderName;

  public static MainOptionsScreen cameraSettings;
  public static MenuScreen dataSettings;
  public static MotionTimer viewSettings;
  public static BrowseScreen fileSettings;
  public static OptionsMenu eqSettings;
  public static SequenceScreen uiHandler;

  public static int[] timerCodes = new int[] { 31 };
  public static int[] motionCodes = new int[] { 32 };
  public static AnimatedIcon cacheFile;
  public static ImageSpec bestResolution;
  public static boolean memstickUnavailable;
  public static final EventNode completionListener;

  static {
    // Clears the big dialog's content before handing the event to the base EventNode handling, so
    // the dialog is emptied first.
    completionListener = new EventNode() {
      public final void receive(EventNode source, Object data) {
        SoftkeyScreen.getDialogBig().setContent(null);
        super.receive(source, data);
      }
    };
  }

  /**
   * Order matters: strings load before any screen needs them, the memory-stick default is written
   * before anything reads it, and both picture roots stay null until the last two steps run.
   */
  public static void init() {
    loadLanguage(getLanguageId(), false);
    if (firstRun && hasMultipleRoots()) {
      setSaveToMemstick(true);
    }
    (SoftkeyScreen.getDialogSoftkey()).setPath(motionCodes);
    (SoftkeyScreen.getDialogBig()).setPath(timerCodes);
    cacheFile = new AnimatedIcon();
    uiHandler = new SequenceScreen();
    phonePicturesRoot = FileConnection2
        .canonicalize("pia.file.uri.phone.pictures");
    memstickPicturesRoot = FileConnection2
        .canonicalize("pia.file.uri.memstick.pictures");
  }

  public static void initManagers() {
    cameraSettings = new MainOptionsScreen();
    dataSettings = new MenuScreen();
    viewSettings = new MotionTimer();
    fileSettings = new BrowseScreen();
    eqSettings = new OptionsMenu();
  }

  /**
   * The key is absent until markFirstRunDone stores it, so absence means first run.
   */
  private static boolean isFirstRun() {
    return (null == ByteStore.load("first_ac"));
  }

  public static void markFirstRunDone() {
    ByteStore.store("first_ac", ByteStore.DEFAULT_BYTES);
  }

  /**
   * The anonymous listener resets TaskScheduler when uiHandler calls it back, undoing the
   * ensureLoaded call made just before; the repaint request makes the new message show up.
   */
  public static void showMessage(String s) {
    TaskScheduler.ensureLoaded(Object.class);
    uiHandler.receive(null, new Object[] { new Object[] { "%s", new Object[] { s } }, new Integer(17), new Integer(-1), new Integer(65), new Integer(-1), null, new EventNode() {
          public final void receive(EventNode source, Object data) {
            TaskScheduler.reset();
          }
        }, null, null, null, null, new Object() });
    ScreenRoot.requestRepaint();
  }

  /**
   * Null or empty vectors return untouched. Every element must be a String, since copyInto into a
   * String[] throws ArrayStoreException otherwise. The sort mode is chosen from the first element
   * only, by whether it ends in "/". A descending result is the ascending order reversed in place.
   */
  public static void sortEntries(Vector vector, boolean ascending) {
    if (vector == null || vector.size() == 0) {
      return;
    }
    String[] arr = new String[vector.size()];
    vector.copyInto(arr);
    StringUtils.sortStringsBy(arr,
        arr[0].endsWith("/") ? 16 : 15, 15, true, false);
    vector.removeAllElements();
    VectorUtils.addAllArray(vector, arr);
    if (!ascending) {
      VectorUtils.reverse(vector);
    }
  }

  /**
   * Scans four folders in a fixed order: phone Timer, phone Motion, memory-stick Timer,
   * memory-stick Motion. A missing or unreadable folder just adds nothing, because collectFiles
   * swallows its exceptions.
   */
  public static Vector listPhotoDirs() {
    Vector results = new Vector();
    collectFiles(new StringBuffer().append(phonePicturesRoot).append(
        "CamPlus/").append("Timer/").toString(), "*", results);
    collectFiles(new StringBuffer().append(phonePicturesRoot).append(
        "CamPlus/").append("Motion/").toString(), "*", results);
    collectFiles(new StringBuffer().append(memstickPicturesRoot).append(
        "CamPlus/").append("Timer/").toString(), "*", results);
    collectFiles(new StringBuffer().append(memstickPicturesRoot).append(
        "CamPlus/").append("Motion/").toString(), "*", results);
    return results;
  }

  public static String phonePicturesRoot;
  public static String memstickPicturesRoot;

  /**
   * Any exception ends the listing quietly, so results may hold only the matches found before the
   * failure.
   */
  private static void collectFiles(String path, String pattern, Vector results) {
    FileConnection2 fc = null;
    try {
      fc = FileConnection2.open(path, 1);
      fc.listMatchesRecursive(results, pattern, false, false);
      fc.create();
    } catch (Exception e) {
      // ignore
    } finally {
      if (fc != null) {
        fc.create();
      }
    }
  }

  /**
   * Returns root plus path, or null if opening or setReadOnly throws. The root is read from
   * isSavingToMemstick() on every call, so changing that setting redirects later saves.
   */
  private static String resolveDir(String path) {
    String root = isSavingToMemstick() ? memstickPicturesRoot
        : phonePicturesRoot;
    FileConnection2 fc = null;
    String fullPath = new StringBuffer().append(root).append(path).toString();
    try {
      fc = FileConnection2.open(fullPath, 3);
      if (!fc.exists()) {
        fc.setReadOnly();
      }
    } catch (Throwable t) {
      return null;
    } finally {
      if (fc != null) {
        fc.create();
      }
    }
    return fullPath;
  }

  /**
   * Takes the text after the last 'T' minus its final character, then joins the first two digit
   * pairs with a colon. For example, a name ending "T093045/" gives "09:30". Any failure, such as
   * a null path or a too-short tail, gives "".
   */
  public static String parseTime(String path) {
    String result = null;
    try {
      String tPart = path.substring(path.lastIndexOf('T') + 1, path.length() - 1);
      result = new StringBuffer().append(tPart.substring(0, 2)).append(":")
          .append(tPart.substring(2, 4)).toString();
    } catch (Exception e) {
      result = "";
    }
    return result;
  }

  public static String parseDate(String path) {
    String result = null;
    try {
      int tPos = path.lastIndexOf('T');
      // The date starts just after the last '/' before that 'T'; its first four, next two and next
      // two characters become year-month-day joined by '-'.
      int dateStart = path.lastIndexOf('/', tPos) + 1;
      String datePart = path.substring(dateStart, tPos);
      result = new StringBuffer().append(datePart.substring(0, 4)).append("-")
          .append(datePart.substring(4, 6)).append("-")
          .append(datePart.substring(6, 8)).toString();
    } catch (Exception e) {
      result = "";
    }
    return result;
  }

  /**
   * Swaps everything before "CamPlus/" for the platform graphics folder name. Without "CamPlus/",
   * indexOf returns -1, substring throws, and "" is returned.
   */
  public static String toDisplayPath(String path) {
    String result = null;
    try {
      result = new StringBuffer().append(
          Platform.getStringKey("fileconn.dir.graphics.name")).append("/")
          .append(path.substring(path.indexOf("CamPlus/"), path.length()))
          .toString();
    } catch (Exception e) {
      result = "";
    }
    return result;
  }

  public static String getSourceLabel(String path) {
    String result = null;
    try {
      // Paths are compared case-insensitively. A null phone root throws inside the try, so the
      // result is then "".
      if (path.toLowerCase().startsWith(phonePicturesRoot.toLowerCase())) {
        result = Strings.getString(53);
      } else {
        result = Strings.getString(50);
      }
    } catch (Exception e) {
      result = "";
    }
    return result;
  }

  public static String getAppDir() {
    String result = null;
    try {
      result = new StringBuffer().append(
          Platform.getStringKey("fileconn.dir.graphics.name")).append("/")
          .append("CamPlus").toString();
    } catch (Exception e) {
      result = "";
    }
    return result;
  }

  /**
   * Directories report getSpace(false) and files report getSize(). Any failure leaves size at 0,
   * giving "0 KB". Integer division rounds down, so 1536 bytes shows as "1 KB".
   */
  public static String getFolderSize(String path) {
    long size = 0L;
    FileConnection2 fc = null;
    try {
      fc = FileConnection2.open(path, 1);
      if (fc.isDirectory()) {
        size = fc.getSpace(false);
      } else {
        size = fc.getSize();
      }
    } catch (Throwable t) {
      // ignore
    } finally {
      if (fc != null) {
        fc.create();
      }
    }
    return new StringBuffer().append(size / 1024L).append(" KB").toString();
  }

  /**
   * Returns true only when deleteDirectory() reports true; a false result is turned into an
   * exception, so it lands in the same false path as an open failure.
   */
  public static boolean canWrite(String path) {
    FileConnection2 fc = null;
    try {
      fc = FileConnection2.open(path, 3);
      if (!fc.deleteDirectory()) {
        throw new IOException();
      }
    } catch (Throwable t) {
      return false;
    } finally {
      if (fc != null) {
        fc.create();
      }
    }
    return true;
  }

  /**
   * The threshold is 1048576 bytes (1 MiB). If resolving or opening fails, available stays -1, so
   * failure also counts as low storage.
   */
  public static boolean hasLowStorage() {
    long available = -1L;
    FileConnection2 fc = null;
    try {
      fc = FileConnection2.open(resolveDir("CamPlus/"), 1);
      available = fc.getAvailableSpace();
    } catch (Throwable t) {
      // ignore
    } finally {
      if (fc != null) {
        fc.create();
      }
    }
    return available < 1048576L;
  }

  public static void setCallback(EventNode target) {
    uiHandler.receive(null, new Object[] { new Integer(37), new Integer(20),
        new Integer(62), new Integer(-1), new Integer(-1), target, null, null });
  }

  public static Rect newScreenBounds() {
    return new Rect(ScreenRoot.getScreenWidth(),
        ScreenRoot.getScreenHeight());
  }

  public static String getCameraDir() {
    return resolveDir("CamPlus/");
  }

  public static Decorator newBitmapInfo() {
    Decorator binfo = new Decorator();
    binfo.setTarget(null);
    binfo.flags = null;
    return binfo;
  }

  public static Decorator newBitmapInfoFor(Rect bounds) {
    Decorator binfo = new Decorator();
    binfo.setBounds(bounds);
    binfo.flags = new int[] { 3 };
    return binfo;
  }

  /**
   * Falls back to 120 wide by 160 high when no 480×640 or 640×480 encoding exists.
   */
  public static int getPreviewWidth() {
    return findStandardResolution() != null ? findStandardResolution().width
        : 120;
  }

  public static int getPreviewHeight() {
    return findStandardResolution() != null ? findStandardResolution().height
        : 160;
  }

  /**
   * Caches the first encoding that is 480×640 in either orientation. If none matches, the cache
   * stays null and every later call scans the encodings again.
   */
  public static ImageSpec findStandardResolution() {
    if (bestResolution == null) {
      Vector encodings = SnapshotControl.getEncodings();
      for (int i = 0; i < encodings.size(); ++i) {
        ImageSpec enc = (ImageSpec) encodings.elementAt(i);
        if (enc.width == 480 && enc.height == 640
            || enc.width == 640 && enc.height == 480) {
          bestResolution = enc;
          break;
        }
      }
    }
    return bestResolution;
  }

  /**
   * Calendar field numbers 1, 2, 5, 11, 12 and 13 are YEAR, MONTH, DAY_OF_MONTH, HOUR_OF_DAY,
   * MINUTE and SECOND. MONTH counts from zero, hence the +1. The result has the form
   * yyyyMMddTHHmmss in the default time zone, and only the year is left unpadded.
   */
  private static String formatTimestamp(long millis) {
    Calendar cal = Calendar.getInstance();
    cal.setTime(new Date(millis));
    String month = StringUtils
        .padLeft(cal.get(2) + 1, 2, '0');
    String day = StringUtils.padLeft(cal.get(5),
        2, '0');
    String hour = StringUtils.padLeft(cal.get(11), 2, '0');
    String minute = StringUtils.padLeft(cal.get(12), 2, '0');
    String second = StringUtils.padLeft(cal.get(13), 2, '0');
    return new StringBuffer().append(cal.get(1)).append(month).append(day)
        .append("T").append(hour).append(minute).append(second).toString();
  }

  /**
   * Resolves CamPlus/, then CamPlus/ plus subfolderName, then the timestampB folder, each parent
   * level before its child. The file is named from timestampA plus ".jpg". It returns false if
   * opening, mkdir or writeBytes fails.
   */
  public static boolean savePicture(byte[] data, long timestampA,
      long timestampB) {
    resolveDir("CamPlus/");
    resolveDir(new StringBuffer().append("CamPlus/").append(subfolderName)
        .toString());
    String dirPath = resolveDir(new StringBuffer().append("CamPlus/")
        .append(subfolderName).append(formatTimestamp(timestampB))
        .append("/").toString());
    String filePath = new StringBuffer().append(dirPath)
        .append(formatTimestamp(timestampA)).append(".jpg").toString();
    FileConnection2 fc = null;
    try {
      fc = FileConnection2.open(filePath, 3);
      fc.mkdir();
      if (!fc.writeBytes(data)) {
        throw new IllegalStateException();
      }
    } catch (Exception e) {
      return false;
    } finally {
      if (fc != null) {
        fc.create();
      }
    }
    return true;
  }

  public static void setTimerTime(byte[] value) {
    ByteStore.store("timer_time", value);
  }

  public static byte[] getTimerTime() {
    byte[] stored = ByteStore.load("timer_time");
    return stored == null ? new byte[] { 0, 0, 4 } : stored;
  }

  /**
   * If reading the chosen language fails with an Exception, language 0 is loaded instead and 0 is
   * what gets saved. A missing class is rethrown as NoClassDefFoundError, an Error, so it escapes
   * the catch block.
   */
  public static void loadLanguage(int langId, boolean save) {
    try {
      Class cls;
      try {
        cls = Class.forName("com.pelbelor.camplus.CamPlus");
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
      InputStream is = cls.getResourceAsStream("ac_str.dat");
      Strings.load(is, langId);
    } catch (Exception e) {
      langId = 0;
      Class cls;
      try {
        cls = Class.forName("com.pelbelor.camplus.CamPlus");
      } catch (ClassNotFoundException ex) {
        throw new NoClassDefFoundError(ex.getMessage());
      }
      InputStream is = cls.getResourceAsStream("ac_str.dat");
      Strings.load(is, 0);
    }
    if (save) {
      ByteStore.store("lang_id", new byte[] { (byte) langId });
    }
  }

  public static int getLanguageId() {
    byte[] stored = ByteStore.load("lang_id");
    // The stored byte is signed, so ids above 127 come back negative.
    return stored == null ? 0 : stored[0];
  }

  public static boolean hasMultipleRoots() {
    int count;
    try {
      // Any throwable, including an unavailable file API, counts as a single root.
      count = FileConnection2.listRoots().length;
    } catch (Throwable t) {
      return false;
    }
    return count > 1;
  }

  public static void setSaveToMemstick(boolean enabled) {
    ByteStore.store("save_ms", enabled ? ByteStore.DEFAULT_BYTES : null);
  }

  public static boolean isSavingToMemstick() {
    // memstickUnavailable overrides the stored choice without changing it, so saving returns to
    // the memory stick once the flag is cleared.
    return !memstickUnavailable && null != ByteStore.load("save_ms");
  }

  public static String buildReport(SlideShow show) {
    // The count shown is the size of whatever show.start() returns, so that method runs each time
    // a report is built.
    return new StringBuffer().append(toDisplayPath(show.folder)).append("\n")
        .append("\n").append(Strings.getString(32)).append(
            show.start().size()).append("\n").append("\n").append(
            Strings.getString(6)).toString();
  }

}
