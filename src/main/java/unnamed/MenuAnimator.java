/*
 * Three no-argument callbacks that MenuWidget implements and registers with ScreenRoot as a
 * listener.
 */
package unnamed;

public interface MenuAnimator {
	public void start();
	public void stop();
	public void update();
}
