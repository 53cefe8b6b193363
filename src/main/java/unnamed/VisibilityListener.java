package unnamed;

/**
 * Receives a widget's new boolean state together with that widget.
 */
public interface VisibilityListener
{
	public void onVisibilityChanged(Widget source, boolean state);
}
