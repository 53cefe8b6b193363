/*
 * Callbacks for pointer press, drag and release; MenuWidget makes these coordinates local by
 * subtracting absX and absY.
 */
package unnamed;

public interface PointerListener {
	void onDrag(int x, int y);
	void onPress(int x, int y);
	void onRelease(int x, int y);
}
