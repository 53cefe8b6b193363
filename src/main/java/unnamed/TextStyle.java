package unnamed;

/**
 * Helper class to customize the typography for a set of texts. The decoration is fetched from the text section of the style document, using the configured
 * name for this component.
 */
public final class TextStyle extends TextLabel {

	/**
	 * Default font style for the control
	 */
	private String styleName = "normal";

	private XmlElement element;

	/**
	 * -1 means no override. A value of 0 or more replaces the alignment read from the style
	 * element.
	 */
	public int horizontalAlignOverride = -1;
	private int verticalAlignOverride = -1;

	/**
	 * Set the element containing typography information.
	 * <p>
	 * After the element has been set, call {@code applyStyle} to apply the new font style.
	 *
	 * @param element
	 *            XML element from which the text style is looked up.
	 */
	public final void setElement(XmlElement element) {
		this.element = element;
	}

	/**
	 * Re-initializes text after the style properties have changed.
	 */
	public final void applyStyle() {
		if (element != null) {
			// The style is a "text" element whose name attribute equals styleName, found next to
			// this element or up its ancestors.
			XmlElement style = element.findInAncestors("text", "name", styleName);
			if (style != null) {
				String alignHor;
				if ((alignHor = style.getAttribute("align_hor")) != null) {
					// 22 = left, 23 = right, 24 = center.
					if (alignHor.equals("left")) {
						setHorizontalAlign(22);
					}
					else if (alignHor.equals("right")) {
						setHorizontalAlign(23);
					}
					else if (alignHor.equals("center")) {
						setHorizontalAlign(24);
					}
					// The override applies only when the style element has align_hor.
					if (horizontalAlignOverride >= 0) {
						setHorizontalAlign(horizontalAlignOverride);
					}
				}
				String alignVer;
				if ((alignVer = style.getAttribute("align_ver")) != null) {
					// 20 = top, 21 = bottom, 25 = center.
					if (alignVer.equals("top")) {
						setVerticalAlign(20);
					}
					else if (alignVer.equals("bottom")) {
						setVerticalAlign(21);
					}
					else if (alignVer.equals("center")) {
						setVerticalAlign(25);
					}
					if (verticalAlignOverride >= 0) {
						setVerticalAlign(verticalAlignOverride);
					}
				}
				// The font is set even when there is no font attribute, in which case null is
				// passed.
				setFont(ThemeLoader.getFont(style, style.getAttribute("font")));
			}
		}
	}

	public final void setStyleName(String name) {
		// The new name takes effect at the next applyStyle.
		styleName = name;
	}
}
