/*
 * Scheduled task that, when fired, passes itself to its target's onStateChanged; payload holds
 * data set by the caller.
 */
package unnamed;

/**
 * Repeat task
 */
public final class RepeatTask implements TaskCallback {
  public final StateListener target;
  public Object payload;

  public RepeatTask(StateListener target) {
    this.target = target;
  }


  public final void fire() {
    target.onStateChanged(this);
  }
}
