package unnamed;

/**
 * Marker type for widget listeners; nothing checks for it.
 */
public interface EnabledListener {
}
