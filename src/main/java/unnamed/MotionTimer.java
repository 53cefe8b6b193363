package unnamed;

/**
 * Activity for implementing motion detect or timer functionality using
 * (frequent) snapshots.
 */
public final class MotionTimer extends EventNode implements VisibilityListener, FocusListener, PauseListener,
  StateListener {

  public Panel dataSource;

  public RepeatTask timer;

  public boolean started;

  private boolean paused;

  private boolean errored;

  public MotionDetector motionDetector;

  public long startTime, timerDuration;

  public static int frameCount = 0;

  public MotionTimer() {
    dataSource = new Panel(SoftkeyScreen.getInstance().contentArea);
    timer = new RepeatTask(this);
    dataSource.setListener(this);
  }

  @Override
  public final void receive(final EventNode sibling, final Object args) {
    started = false;
    paused = false;
    errored = false;
    // identity comparison with the folder name literals
    if (ElectricBridge.subfolderName == "Timer/") {
      SoftkeyScreen.getInstance().setTitle(44);
    } else if (ElectricBridge.subfolderName == "Motion/") {
      SoftkeyScreen.getInstance().setTitle(41);
    }
    SoftkeyScreen.getInstance().setContent(dataSource);
    dataSource.destroy();
    TaskScheduler.addPauseListener(this);
    frameCount = 0;
    Platform.setVisible(true);
    super.receive(sibling, args);
  }

  @Override
  public final void dispatch(final EventNode sibling, final Object args) {
    TaskScheduler.cancel(timer);
    started = false;
    motionDetector = null;
    TaskScheduler.removePauseListener(this);
    SoftkeyScreen.clearSoftkeyText(this);
    stopCapture();
    Platform.setVisible(false);
    super.dispatch(sibling, args);
  }

  // cached lookup of class "by"
  public static Class targetClass;

  /** Releases the snapshot control; failures are ignored. */
  public final void stopCapture() {
    try {
      SnapshotControl.setFlipped(false);
      SnapshotControl.release();
    } catch (Throwable t) {
      // ignored
    }
  }

  private void showCameraError() {
    errored = true;
    // While paused the error is only recorded; onPause then sees errored and does not navigate
    // away.
    if (paused) {
      return;
    }
    SoftkeyScreen.getInstance().setPath(ElectricBridge.motionCodes);
    ElectricBridge.setCallback(ElectricBridge.cameraSettings);
    dispatch(null, null);
  }

  private void showFrameError() {
    errored = true;
    if (paused) {
      return;
    }
    ElectricBridge.showMessage(Strings.getString(25));
    dispatch(null, null);
  }

  private void showDecodeError() {
    errored = true;
    if (paused) {
      return;
    }
    ElectricBridge.showMessage(Strings.getString(27));
    dispatch(null, null);
  }

  @Override
  public final void onStateChanged(final RepeatTask task) {
    if (task == timer) {
      // The task is rescheduled first, so later returns and errors do not stop the repeat unless
      // dispatch cancels it.
      TaskScheduler.schedule(timer, timerDuration);
      // MAX_VALUE passes the 0.02 threshold, so timer mode stores every frame; the first motion
      // frame only sets up the detector and is never saved.
      double changeRatio = Double.MAX_VALUE;

      if (ElectricBridge.hasLowStorage()) {
        showCameraError();
        return;
      }

      byte[] image;
      try {
        image = SnapshotControl.getSnapshot();
        if (image == null) {
          throw new IllegalStateException();
        }
      } catch (Throwable t) {
        showFrameError();
        return;
      }

      try {
        long time = System.currentTimeMillis();
        if (startTime == 0) {
          startTime = time;
        }

        if (ElectricBridge.subfolderName == "Motion/") {
          if (motionDetector == null) {
            motionDetector = new MotionDetector(JpegDecoder.parse(image));
            motionDetector.changeRatio(image, JpegDecoder.findScanStart(image));
          } else {
            changeRatio = motionDetector.changeRatio(image, JpegDecoder.findScanStart(image));
          }
        }

        // The negated form also skips saving when changeRatio is NaN.
        if (!(changeRatio >= 0.02)) { // always store for timers
          return;
        }
        if (!ElectricBridge.savePicture(image, time, startTime)) {
          throw new IllegalStateException();
        }
        ++frameCount;
        logFrameCount(frameCount);
      } catch (Throwable t) {
        showDecodeError();
      }
    }
  }

  @Override
  public final void onStateChanged(final Widget widget, final boolean isEnabled) {
    if (!isEnabled) {
      return;
    }
    // Negative softkey exits only before capture starts; once started, stopping goes through the
    // positive softkey.
    if (widget == SoftkeyScreen.getNegativeSoftkey() && !started) {
      Class cls;
      try {
        if ((cls = targetClass) == null) {
          targetClass = (cls = Class.forName("by"));
        }
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      TaskScheduler.dismiss(cls);
      SoftkeyScreen.getInstance().setPath(new int[] {32});
      EventNode n = ElectricBridge.dataSettings;
      if (ElectricBridge.subfolderName == "Motion/") {
        n = ElectricBridge.cameraSettings;
      }
      dispatch(n, null);
    } else if (widget == SoftkeyScreen.getPositiveSoftkey()) {
      Class cls;
      try {
        if ((cls = targetClass) == null) {
          targetClass = (cls = Class.forName("by"));
        }
      } catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
      TaskScheduler.dismiss(cls);
      if (!started) {
        started = true;
        startTime = 0;
        if (ElectricBridge.subfolderName == "Timer/") {
          byte[] t = ElectricBridge.getTimerTime();
          // Hours, minutes and seconds are converted to milliseconds; 1, 30, 0 gives 3600000 +
          // 1800000 = 5400000. The sum is computed in int and widened afterwards.
          var hours = t[0] * 60 * 60 * 1000;
          var minutes = t[1] * 60 * 1000;
          var seconds = t[2] * 1000;
          timerDuration = hours + minutes + seconds;
        } else {
          timerDuration = 1000;
        }
        SoftkeyScreen.setSoftkeyValues(68, -1, -1);
        // The first snapshot comes 2000 ms after start, and later ones every timerDuration.
        TaskScheduler.schedule(timer, 2000);
      } else { // stop
        SoftkeyScreen.getInstance().setPath(new int[] {32});
        dispatch(ElectricBridge.fileSettings, null);
      }
    }
  }

  @Override
  public final void onCaptureDone(final Widget widget, final boolean isEnabled) {
    if (!isEnabled) {
      return;
    }
    if (widget == dataSource) {
      try {
        BusyIndicator.setBusy(true, true);
        InputLock.setLocked(true);
        SoftkeyScreen.setSoftkeyValues(-1, -1, -1);
        ElectricBridge.cacheFile.seek(0);
        ScreenRoot.requestRepaint();
        Rect bounds = dataSource.start();
        SnapshotControl.setActive(true);
        SnapshotControl.setOrigin(bounds.x, bounds.y);
        SnapshotControl.setSize(bounds.getWidth(), bounds.getHeight());
        SnapshotControl.setFlipped(true);
        SnapshotControl.setEncoding(ElectricBridge.findStandardResolution());
        SoftkeyScreen.setSoftkeyValues(67, 56, -1);
        ElectricBridge.cacheFile.setEnabled(false);
        logFrameCount(frameCount);
        BusyIndicator.setBusy(false, true);
        InputLock.setLocked(false);
        SoftkeyScreen.setSoftkeyText(this);

      } catch (Throwable t) {
        ElectricBridge.cacheFile.setEnabled(false);
        BusyIndicator.setBusy(false, true);
        InputLock.setLocked(false);
        showFrameError();
      }
    }
  }

  private void logFrameCount(final int count) {
    dataSource.label.setText("%i %d", new Object[] {new Integer(32), new Integer(count)});
    ScreenRoot.requestRepaint();
  }

  @Override
  public final void onPause() {
    paused = true;
    // After an error has already been handled, pausing does not dispatch again.
    if (errored) {
      return;
    }
    SoftkeyScreen.getInstance().setPath(new int[] {32});
    SequenceScreen next = ElectricBridge.uiHandler;
    dispatch(next, new Object[] {new Integer(48), new Integer(23), new Integer(62), new Integer(-1),
     new Integer(-1), ElectricBridge.fileSettings, null, null});
  }
}
