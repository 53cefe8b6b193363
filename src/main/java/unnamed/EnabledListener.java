package unnamed;

/**
 * Marker type; setAttached looks for it among children.
 */
public interface EnabledListener {
}
