package unnamed;

/**
 * A listener which receives two components involved in a change.
 */
public interface PairListener {

	/**
	 * Receives two changed components.
	 * 
	 * @param mostImportant
	 *            the first of the two components
	 * @param leastImportant
	 *            the second of the two components
	 */
	public void changed(Widget mostImportant, Widget leastImportant);
}
