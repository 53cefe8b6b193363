/*
 * Lets callers ask whether an implementer is ready and whether it is busy.
 */
package unnamed;

public interface Status {
	public boolean isReady();

	public boolean isBusy();
}
