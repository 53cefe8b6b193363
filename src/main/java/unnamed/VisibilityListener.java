/*
 * Receives a widget's activation change; OverlayPanel reacts to softkey presses through it.
 */
package unnamed;

public interface VisibilityListener
{
	public void onActivationChanged(Widget source, boolean state);
}
