/*
 * Callback interface telling a listener that a widget gained or lost focus.
 */
package unnamed;

public interface FocusListener {

  public abstract void onFocusChanged(Widget widget, boolean focused);


}
