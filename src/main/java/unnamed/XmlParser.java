package unnamed;

import java.io.Reader;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

/**
 * Reads an XML document into a tree of XmlElement, with kXML2 as the tokenizer.
 */
public final class XmlParser {

	/**
	 * Parses the document.
	 * 
	 * @param reader
	 *            source of the document
	 * @param trim
	 *            unused
	 * @return the root element, or null on any error
	 */
	public static XmlElement parse(Reader reader, boolean trim) {
		EntityStack stack = new EntityStack();
		stack.reset();
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(reader);
			for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG) {
					Hashtable attributes = new Hashtable();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					stack.pushEntity(parser.getName(), attributes);
				} else if (type == XmlPullParser.END_TAG) {
					stack.popEntity(parser.getName());
				} else if (type == XmlPullParser.TEXT) {
					stack.appendText(parser.getText());
				}
			}
			stack.checkComplete();
		} catch (Exception e) {
			return null;
		}
		return stack.root;
	}
}
