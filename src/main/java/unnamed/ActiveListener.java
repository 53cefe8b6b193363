package unnamed;

/**
 * Marker type; Widget looks for it among its listeners and calls nothing.
 */
public interface ActiveListener {
}
