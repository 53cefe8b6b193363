/*
 * Callback interface notified with a widget and a second widget when its parent changes.
 */
package unnamed;

public interface ParentChangeListener {

  public abstract void onParentChange(Widget widget, Widget oldParent);
}
