package unnamed;

/**
 * A listener which receives two components involved in a change.
 */
public interface PairListener {

	/**
	 * Receives a widget whose parent changed, and its previous parent.
	 * 
	 * @param child
	 *            the widget whose parent changed
	 * @param oldParent
	 *            its previous parent, or null
	 */
	public void changed(Widget child, Widget oldParent);
}
