package unnamed;

/**
 * Reports through matches whether an implementation accepts the given XML element.
 */
public interface Listener {
    public boolean matches(XmlElement element);
}
