/*
 * Receives a widget's on/off state change; OverlayPanel uses it to install softkeys.
 */
package unnamed;

public interface StateListener {
    public void onStateChanged(Widget source, boolean state);
}
