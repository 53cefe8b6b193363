/*
 * Stand-in for Nokia UI's DeviceControl, which no registry serves. The emulator has no backlight
 * to switch, so setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {

	public static void setLights(int num, int level) {
	}
}
