/*
 * Reports whether an item is selected and whether it is enabled.
 */
package unnamed;

public interface Selectable {
	boolean isSelected();

	boolean isEnabled();
	}
