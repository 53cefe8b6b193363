/*
 * Tests an XmlElement against an optional name (null matches any) and a flat array of attribute
 * name/value pairs.
 */
package unnamed;

final class ElementPredicate implements Listener {
	private final String name;
	private final String[] attributes;

	ElementPredicate(String name, String[] attributes) {
		this.name = name;
		this.attributes = attributes;
	}

	public final boolean matches(XmlElement element) {
		if (name != null && !element.nameIs(name)) {
			return false;
		}
		
		// A null value only requires the attribute to exist, a null name throws, and an odd
		// trailing entry is ignored; e.g. {"id", null} matches any element that has id.
		int pairCount = attributes.length / 2;
		for (int i = 0; i < pairCount; i++) {
			if (attributes[i << 1] == null) {
				throw new IllegalStateException("XmlElement.createPredicate: Only attribute values may be null!");
			}

			if (!element.hasAttribute(attributes[i << 1])) {
				return false;
			} else if (attributes[(i << 1) + 1] != null && !element.hasAttributeValue(attributes[i << 1], attributes[(i << 1) + 1])) {
				return false;
			}
		}

		return true;
	}
}
