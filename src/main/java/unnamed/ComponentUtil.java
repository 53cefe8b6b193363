/*
 * Static helpers that loop over an array or Vector of widgets and apply the same Widget call to
 * each one; only the two flag setters accept a null collection.
 */
package unnamed;

import java.util.Vector;

public final class ComponentUtil {

	public static void setFlagForAll(Widget[] sources, 
			boolean selected) {
		if(sources == null) {
			return;
		}

		for(int n = 0; n < sources.length; n++) {
			sources[n].setAttached(selected);
		}
	}

	public static void setFlagForList(Vector elements,
			boolean selected) {
		if(elements == null) {
			return;
		}

		// Unlike setFlagForAll, this sets the highlighted state, not the attached one.
		for(int n = 0; n < elements.size(); n++) {
			((Widget) elements.elementAt(n)).setHighlighted(selected);
		}
	}

	/**
	 * Returns the first widget whose focused field is set, or null if none is; widgets itself must
	 * not be null.
	 */
	public static Widget findActive(Vector widgets) {
		for(int n = 0; n < widgets.size(); n++) {
			if(((Widget) widgets.elementAt(n)).focused) {
				return ((Widget) widgets.elementAt(n));
			}
		}

		return null;
	}

	public static void addChildToAll(Widget []targets,
			Object item) {
		for(int n = 0; n < targets.length; n++) {
			targets[n].addChild(item);
		}
	}

	public static void removeChildFromAll(Widget []targets,
			Object item) {
		for(int n = 0; n < targets.length; n++) {
			targets[n].removeChild(item);
		}
	}

	/**
	 * Removes item from each widget in the list, as removeChildFromAll does for arrays.
	 */
	public static void forwardToList(Vector targets, Object item) {
		for(int n = 0; n < targets.size(); n++) {
			((Widget) targets.elementAt(n)).removeChild(item);
		}
	}

	/**
	 * Items go to consecutive positions from index: three items with index 2 attach at 2, 3 and 4.
	 */
	public static void attachAllAt(Vector items, Widget parent,
            int index) {
        for (int n = 0; n < items.size(); n++, index++) {
            ((Widget) items.elementAt(n)).attachTo(parent, index);
        }
    }

}
