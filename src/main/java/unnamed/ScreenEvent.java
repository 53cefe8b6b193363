/*
 * A widget carrying the ViewTransition it was built with; target never changes afterwards.
 */
package unnamed;

public class ScreenEvent extends Widget {
    public final ViewTransition target;

    public ScreenEvent(ViewTransition target) {
        this.target = target;
    }
}
