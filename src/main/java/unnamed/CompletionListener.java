/*
 * Callback through which a task reports that it has ended, passing its Status.
 */
package unnamed;

public interface CompletionListener {
	void onFinished(Status status);
}
