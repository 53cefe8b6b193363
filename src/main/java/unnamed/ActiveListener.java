package unnamed;

/**
 * Marker type; setBoundsIfChanged looks for it among children.
 */
public interface ActiveListener {
}
