/*
 * Predicate interface: matches reports whether a given XmlElement passes the filter.
 */
package unnamed;

public interface NodeFilter {
    boolean matches(XmlElement node);
}
