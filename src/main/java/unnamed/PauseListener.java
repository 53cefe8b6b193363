/*
 * Callbacks the scheduler thread makes on pause and before shutting down.
 */
package unnamed;

public interface PauseListener
{

	public abstract void onStop();

	public abstract void onPause();
}
