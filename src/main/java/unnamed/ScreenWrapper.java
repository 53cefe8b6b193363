/*
 * Lets a Transition be held as a Widget through a public field.
 */
package unnamed;

/**
 * Wraps a Transition
 *
 */
public class ScreenWrapper extends Widget {
	public final Transition content;

	public ScreenWrapper(final Transition content) {
		this.content = content;
	}

}
