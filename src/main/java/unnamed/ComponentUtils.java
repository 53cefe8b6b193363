package unnamed;

import java.util.Vector;

public final class ComponentUtils {

	/**
	 * Find the first selected item from a list of selectable items. If there are no selected members of the list, this method returns null.
	 * 
	 * @param items
	 *            list of selectable items
	 * @return the first selected list member, or null when there are no selected items
	 */
	public static Widget findSelected(Vector items) {
		// Items are checked in vector order. An empty vector gives null.
		for (int i = 0; i < items.size(); ++i) {
			if (((Widget) items.elementAt(i)).isPressed()) {
				return (Widget) items.elementAt(i);
			}
		}
		return null;
	}

	public static void addListenerToAll(Widget[] widgets, Object listener) {
		for (int i = 0; i < widgets.length; ++i) {
			// Every element must be non-null.
			widgets[i].addListener(listener);
		}
	}
}
