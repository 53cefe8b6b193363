/*
 * Stand-in for JSR-234's CameraControl, which no registry serves: the one member CameraCapture calls.
 */
package javax.microedition.amms.control.camera;

import javax.microedition.media.Control;

public interface CameraControl extends Control {

	void enableShutterFeedback(boolean enable);
}
