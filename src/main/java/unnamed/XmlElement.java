package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Represents an XML element of a parsed XML document. Contains string attributes and a string body value. Any sub nodes are placed in a vector for later
 * access.
 */
public final class XmlElement {

	/* ===== private members ===== */
	/**
	 * The parent node if any.
	 */
	private XmlElement parent;

	/**
	 * Tag name for the element.
	 */
	private String name;

	/**
	 * Body text for the element.
	 */
	private String text;

	/**
	 * Table containing the attributes, accessible by name.
	 */
	private Hashtable attributes;

	/**
	 * List of child elements.
	 */
	private Vector children;

	/* ===== public methods ===== */

	/**
	 * Construct a new XML node.
	 * 
	 * @param name
	 *            the name of the element
	 * @param attributes
	 *            the attribute mappings for the element
	 * @param parent
	 *            the parent node which the new element should be added to, if any
	 */
	public XmlElement(String name, Hashtable attributes, XmlElement parent) {
		// Save data.
		this.name = name;
		this.attributes = attributes;
		// The text starts empty, not null.
		this.text = "";

		// Reset members.
		this.children = new Vector();
		this.parent = parent;
		if (parent != null) {
			// addChild appends this node last among the parent's children and sets the parent
			// again.
			parent.addChild(this);
		}
	}

	/**
	 * Returns the last child node with the given name. Preferable to creating a predicate when only the name part needs to be fit.
	 * 
	 * @param name
	 *            the name to search for in the list of children of the current node
	 * @return the last child node with the given name, or null if no child has that name
	 */
	public final XmlElement childNamed(String name) {
		// Every child is scanned and a later match replaces an earlier one. For children a, b, a
		// the second a is returned.
		Enumeration enumeration = children.elements();
		XmlElement found = null;
		for (XmlElement child; enumeration.hasMoreElements();) {
			if ((child = (XmlElement) enumeration.nextElement()).name.equals(name)) {
				found = child;
			}
		}
		return found;
	}

	/**
	 * Returns the name of the element, as defined by its XML tag.
	 * 
	 * @return tag name of the element
	 */
	public final String getName() {
		return name;
	}

	/**
	 * <p>
	 * Test if the tag name is the given string value.
	 *
	 * @param tagName
	 *            Tag name to test against.
	 * @return {@code true} if the tag are exactly the same.
	 */
	public final boolean nameIs(String tagName) {
		return name.equals(tagName);
	}

	/**
	 * Sets the text value of the element.
	 * 
	 * @param text
	 *            new text for the element
	 */
	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * Finds an attribute string given its key.
	 * 
	 * @param key
	 *            key of the attribute
	 * @return value mapping to the key
	 */
	public final String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	/**
	 * Tests whether the element has a given attribute.
	 * 
	 * @param key
	 *            key of the attribute to look for
	 * @return true if the tag contains the key attribute
	 */
	public final boolean hasAttribute(String key) {
		return attributes.containsKey(key);
	}

	/**
	 * Tests the value of an attribute. This is another quick alternative to creating a predicate when the branch needs to be matched by a single attribute.
	 * 
	 * @param attr
	 *            key of the attribute to look for
	 * @param value
	 *            desired value of the attribute
	 * @return true if the named tag has an attribute with the given name, and the attribute has the given value
	 */
	public final boolean hasAttributeValue(String attr, String value) {
		// A missing key gives false without calling equals.
		return attributes.containsKey(attr) ? attributes.get(attr).equals(value) : false;
	}

	/**
	 * Perform a depth first search, starting at this element, for an element with the given name and attribute value.
	 *
	 * @param name
	 *            Name of a node to look for.
	 * @param attr
	 *            Key of the attribute to test.
	 * @param expected
	 *            Expected attribute value.
	 * @return Found node or null.
	 */
	public final XmlElement findNearest(String name, String attr, String expected) {
		// Look for the nearest object in the tree.
		XmlElement cur = this;
		int childIndex = 0;
		// The walk stops when it climbs back to this element's parent, so only this element and
		// its descendants are searched. For a root that parent is null.
		while (cur != parent) {
			// Check for a name match.
			if (childIndex == 0 && cur.name.equals(name)) {
				if (attr == null) {
					return cur;
				}
				if (expected == null && cur.hasAttribute(attr)) {
					return cur;
				}
				if (cur.hasAttributeValue(attr, expected)) {
					return cur;
				}
			}

			// Scan the child nodes.
			XmlElement next = cur;
			// childIndex is the index of the next child to visit. Past the end means cur is finished.
			if (childIndex >= 0 && childIndex < next.children.size()) {
				next = (XmlElement) next.children.elementAt(childIndex);
			}
			else {
				next = null;
			}

			// Descend down the node and test it.
			if (next != null) {
				childIndex = 0;
				cur = next;
			}
			else {
				// Search for the next remaining sibling.
				if (cur.parent != null) {
					XmlElement parent = cur.parent;

					// Locate this node's array index in its parent.
					int index = 0;
					Enumeration enumeration = parent.children.elements();
					// The node is found in its parent by identity, and the walk then resumes at
					// targetPos + 1, the next sibling.
					int targetPos = -1;
					for (;;) {
						if (!enumeration.hasMoreElements()) {
							break;
						}
						if (enumeration.nextElement() == cur) {
							targetPos = index;
							break;
						}
						++index;
					}

					// Continue with the next sibling.
					childIndex = targetPos + 1;
				}

				// Next phase. Ascend to the parent node and continue.
				cur = cur.parent;
			}
		}

		return null;
	}

	/**
	 * Starting at this xml element, walks the path back to the root. At each element, the child nodes are matched to the specified search condition; at
	 * the root, the root itself is also tested.
	 *
	 * @param name
	 *            Name of a node to look for.
	 * @param attr
	 *            Key of the attribute to test, or null to match on the name only.
	 * @param value
	 *            Expected attribute value.
	 * @return Found node, or null.
	 */
	public final XmlElement findInAncestors(String name, String attr, String value) {
		XmlElement current = this;

		// Test this element and its ancestors.
		while (current != null) {
			// Return the first matching child.
			Enumeration e = current.children.elements();
			// The children are tested before moving up. A non-root ancestor is still found, as a
			// child of its own parent one level higher.
			while (e.hasMoreElements()) {
				XmlElement child = (XmlElement) e.nextElement();
				// A null attribute key matches on the name alone.
				if (child.name.equals(name) && (attr == null || child.hasAttributeValue(attr, value))) {
					return child;
				}
			}

			// At the root, the root itself could still be a match.
			if (current.parent == null) {
				if (current.name.equals(name) && (attr == null || current.hasAttributeValue(attr, value))) {
					return current;
				}
				return null;
			}
			current = current.parent;
		}

		return null;
	}

	/**
	 * Searches for an immediate child which fits the given condition. Returns null if there is no such element.
	 * 
	 * @param predicate
	 *            desired search condition for the element
	 * @return a child of this tag with the given condition, or null if there is no such element
	 */
	public final XmlElement findChild(Listener predicate) {
		XmlElement child;
		Enumeration enumeration = children.elements();
		while (enumeration.hasMoreElements()) {
			// The first match in document order is returned.
			if (predicate.matches(child = (XmlElement) enumeration.nextElement())) {
				return child;
			}
		}
		return null;
	}

	/**
	 * <p>
	 * Create a predicate out of a tag name an one or more attributes.
	 *
	 * @param name
	 *            The name to match.
	 * @param attributes
	 *            The attribute list to match.
	 * @return A <tt>Listener</tt> for searching XML data elements.
	 */
	public static final Listener createPredicate(String name, String[] attributes) {
		// The attribute list must have an even number of elements.
		if ((attributes.length & 1) == 1) {
			// attributes holds key/value pairs, so its length must be even. {"name", "x"} is one pair.
			throw new IllegalArgumentException("XmlElement.createPredicate: Odd number of strings in attribute list!");
		}
		return new ElementPredicate(name, attributes);
	}

	// === private methods ===

	/**
	 * Adds a child to the xml element. The child will be stored in XML data as the last element of the parent.
	 * 
	 * @param child
	 *            node to add as a child of this element
	 */
	private void addChild(XmlElement child) {
		// A child that is already present keeps its position and is not moved to the end.
		if (!children.contains(child)) {
			// Disassociate the child from its parent.
			if (child.parent != null) {
				// The child is removed from its old parent so that it sits in only one children
				// list.
				child.parent.children.removeElement(child);
			}

			// Finally add the child.
			children.addElement(child);
			child.parent = this;
		}
	}

	/**
	 * Writes the XML text of this element and its children to a string buffer.
	 * 
	 * @param depth
	 *            How many times a tab character should be appended.
	 * @param sb
	 *            the buffer to which the XML should be written
	 */
	private void writeTo(int depth, StringBuffer sb) {
		// Reset length.
		if (depth == 0) {
			// Only the top-level call clears the buffer, so toString returns this element alone.
			sb.setLength(0);
		}

		// Write output text.
		if (!name.equals("tspan")) {
			// tspan is neither indented nor followed by a newline, so inline spans stay on the
			// text line.
			for (int j = 0; j < depth; ++j) {
				sb.append('\t');
			}
		}

		// Begin opening tag.
		sb.append('<');
		sb.append(name);

		// Write out attributes.
		Enumeration enumeration = attributes.keys();
		while (enumeration.hasMoreElements()) {
			String key = (String) enumeration.nextElement();
			String value = (String) attributes.get(key);
			// Each attribute goes on its own line, indented by depth tabs plus two spaces.
			sb.append('\n');
			for (int j = 0; j < depth; ++j) {
				sb.append('\t');
			}
			sb.append("  ");
			sb.append(key);
			sb.append('=');
			sb.append('"');
			sb.append(value);
			sb.append('"');
		}

		// Close the opening tag.
		if ((text == null || text.length() == 0 || text.equals("\n")) && children.size() == 0) {
			// With no children and text that is empty, null or a lone newline, the tag is
			// self-closed.
			sb.append("/>\n");
		}
		else {
			sb.append('>');

			// Write out the text.
			if (text != null) {
				if (text.length() != 0 && !text.equals("\n")) {
					// The body text is trimmed on output.
					sb.append(text.trim());
				}
			}

			// Write child nodes.
			if (children.size() > 0) {
				sb.append('\n');

				// Write the children for the entity.
				Enumeration childEnum = children.elements();
				while (childEnum.hasMoreElements()) {
					((XmlElement) childEnum.nextElement()).writeTo(depth + 1, sb);
				}

				// Write the closing tab characters.
				for (int j = 0; j < depth; ++j) {
					sb.append('\t');
				}
			}

			// Write close tag.
			sb.append("</");
			sb.append(name);
			sb.append('>');
			if (!name.equals("tspan")) {
				sb.append('\n');
			}
		}
	}

	/**
	 * Get the XML representation of this current element.
	 */
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		writeTo(0, sb);
		return sb.toString();
	}
}
