/*
 * Holds the startup step for up to 3 seconds with both softkeys disabled, then launches MainMenu.
 * receive starts the one-shot timer and claims the softkeys. dispatch goes on only after the timer
 * fires or exit is requested, and then cancels the timer, restores the softkeys and launches the
 * menu.
 */
package unnamed;

public final class SplashScreen extends EventNode implements VisibilityListener, StateListener {

	public boolean timedOut;
	public boolean exitRequested;
	public RepeatTask timer = new RepeatTask(this);

	final public void receive(EventNode caller, Object o) {
		TaskScheduler.scheduleOnce(this.timer, 3000);
		SoftkeyScreen.setSoftkeyText(this);
		SoftkeyScreen.getInstance().setPositiveEnabled(false);
		SoftkeyScreen.getInstance().setNegativeEnabled(false);
		super.receive(caller, o);
	}

	final public void dispatch(EventNode caller, Object o) {
		// Calls made before a timeout or exit request are ignored, so the event is not passed on
		// yet.
		if (!this.timedOut && !this.exitRequested) return;

		TaskScheduler.cancel(this.timer);
		SoftkeyScreen.clearSoftkeyText(this);
		SoftkeyScreen.getInstance().setPositiveEnabled(true);
		SoftkeyScreen.getInstance().setNegativeEnabled(true);
		TaskScheduler.launch(MainMenu.class);

		super.dispatch(caller, o);
	}

	final public void onStateChanged(Widget button, boolean pressed) {

		if (!pressed) return;
		
		if (button == SoftkeyScreen.getNegativeSoftkey()) {
			// The negative softkey cancels every scheduled task instead of moving on.
			TaskScheduler.cancelAll();
		}
		else if (button == SoftkeyScreen.getPositiveSoftkey()) {
			exitRequested = true;
			this.dispatch(null, null);
		}
	}

	final public void onStateChanged(RepeatTask task) {
		// Scheduled task timed out = over
		if (task == this.timer) {
			// The timeout sets timedOut, as the positive softkey sets exitRequested; either one
			// lets dispatch go on.
			this.timedOut = true;
			this.dispatch(null, null);
		}
	}
}
