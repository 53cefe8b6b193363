package unnamed;

/**
 * Marker type; setHighlighted looks for it among children.
 */
public interface SelectionListener {
}
