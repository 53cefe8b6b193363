/*
 * Callback interface through which key events reach a registered handler object.
 */
package unnamed;

public interface KeyHandler {

  public abstract void onKey(KeyInput input);


}
