package unnamed;

import com.pelbelor.pia.GameCanvas;
import com.pelbelor.pia.Platform;
import com.pelbelor.pia.SurfaceFactory;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class ThemeLoader {
	/** Directory of the theme file, used as prefix for its resources */
	public static String themeBasePath;
	/** Screen matching current device in theme */
	public static XmlElement screen;

	/**
	 * Loads the theme at path
	 * @param path Path to XML file
	 * @throws IllegalArgumentException if theme can't be found or contains errors
	 */
	public static final void loadTheme(String path) {
		// Keeps the trailing '/', so "/themes/a.xml" gives "/themes/" and resource names can be
		// appended directly; a path without '/' gives an empty prefix.
		themeBasePath = path.substring(0, path.lastIndexOf('/')+1);

		// getResourceAsStream on this class resolves a name without a leading '/' relative to
		// the unnamed package, so theme paths must be absolute. java.lang.Class would find
		// nothing on a desktop JVM 9 or later, where it lives in the java.base module.
		final InputStream resourceAsStream = ThemeLoader.class.getResourceAsStream(path);
		if (resourceAsStream == null)
			throw new IllegalArgumentException("Could not find theme: " + themeBasePath);

		InputStreamReader reader = null;
		reader = new InputStreamReader(resourceAsStream);
		final XmlElement root = XmlParser.parse(reader, true);
		// A failed close is only printed, because the theme has already been parsed.
		try { reader.close(); }
		catch (IOException e) { e.printStackTrace(); }
		if (root == null) throw new IllegalArgumentException("Error in theme: " + themeBasePath);

		if (!root.getName().equals("theme")) throw new IllegalArgumentException("root element is not <theme>.");
		final int width = GameCanvas.getWidth();
		final int height = GameCanvas.getHeight();
		// Selects the <size> child whose width and height equal the canvas size, e.g. 240 and 320;
		// there is no nearest-size fallback.
		screen = root.findChild(XmlElement.createPredicate("size",
			new String[] { "width", width + "", "height", height + "" }
		));
		if (screen == null)
			throw new IllegalArgumentException("No matching screen in theme.\n" +
				"(" + width + "x" + height + ")");
		// validates the screen size attributes
		Integer.parseInt(screen.getAttribute("width"));
		// Results are discarded; this throws NumberFormatException when either attribute is not an
		// integer.
		Integer.parseInt(screen.getAttribute("height"));
	}

	/**
	 * Returns dialog or null
	 * @param name dialog name
	 * @return null, or dialog with given name
	 */
	public static XmlElement getDialog(String name) {
		// Requires loadTheme to have set screen first; otherwise this throws NullPointerException.
		return screen.findNearest("dialog", "name", name);
	}

	/**
	 * Returns rectangle with given point and Size
	 * @param e Element
	 * @param name Name of attribute
	 * @return Rectangle
	 */
	public static Rect getRectangle(XmlElement e, String name) {
		if (e == null) return null;
		final String str;
		// Format is "x,y,width,height", e.g. "10,20,100,50" is a 100x50 rectangle at (10,20). A
		// part count other than four returns null, but a non-numeric part throws.
		if ((str = e.getAttribute(name)) == null) return null;
		final String[] parts = StringArrays.splitString(str, ",");
		if (parts.length != 4) return null;
		final Rect r = new Rect(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
		r.moveTo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		return r;
	}

	/**
	 * Returns the integer value of an attribute
	 * @param e Element
	 * @param name Name of attribute
	 * @return null, or the attribute value
	 */
	public static Integer getInteger(final XmlElement e, final String name) {
		if (e == null) return null;
		String str;
		if ((str = e.getAttribute(name)) == null) return null;
		// A present but non-numeric value throws NumberFormatException instead of returning null.
		return Integer.valueOf(str);
	}

	public static int parseColor(final String str) {
		return StringArrays.parseHexPair(str);
	}

	/**
	 * Returns hex value in the format 0xAARRGGBB
	 * @param e Element
	 * @param name Name of attribute
	 * @return hex value
	 */
	public static int getColor(final XmlElement e, final String name) {
		String str = e.getAttribute(name);
		// Accepts only "0x" plus eight hex digits, e.g. "0xFF336699"; "#336699" or "0x336699" is
		// rejected.
		if (str.toLowerCase().startsWith("0x") && str.length() == 10)
			return parseColor(str);
		throw new IllegalArgumentException("Illegal color in theme.");
	}

	/**
	 * Loads a font, but only once.
	 * @param e Element to search from
	 * @param name Name of the font
	 * @return null, or the font with the given name
	 */
	public static BitmapFont getFont(XmlElement e, final String name) {
		// Fonts are cached by name in the same table that holds images keyed by src, and a cached
		// font is returned even when e is null.
		BitmapFont f = (BitmapFont) resourceCache.get(name);
		if (f != null) {
			return f;
		} else {
			if (e == null || name == null) return null;
			e = e.findInAncestors("font", "name", name);
			if (e == null) return null;
			String src;
			if ((src = e.getAttribute("src")) == null) return null;
			f = BitmapFont.load(ThemeLoader.class.getResourceAsStream(themeBasePath + src));
			if (f != null) resourceCache.put(name, f);
		}
		return f;
	}

	/**
	 * Returns image
	 * @param e Element to search from, or null for the screen
	 * @param name Name of image in theme
	 * @return null, or image with given name
	 */
	public static IntBitmap getImage(XmlElement e, final String name) {
		// A null element searches from the matched screen.
		if (e == null) e = screen;
		if ((e = e.findInAncestors("img", "name", name)) == null) return null;
		String src;
		if ((src = e.getAttribute("src")) == null) return null;
		return loadImage(src, true);
	}

	/**
	 * Returns border image with the given name
	 * @param e Element to search from
	 * @param name Name of the stretch image
	 * @return An image
	 */
	public static ImageBorders getStretchImage(XmlElement e, final String name) {
		if (e == null) return null;
		if ((e = e.findInAncestors("stretch_img", "name", name)) == null) return null;
		// The x and y attributes are required; a missing or non-numeric value throws.
		IntBitmap img = loadImage(e.getAttribute("src"), true);
		return new ImageBorders(img,
			Integer.parseInt(e.getAttribute("x")),
			Integer.parseInt(e.getAttribute("y"))
		);
	}

	/**
	 * Internal use.  Loads and caches an image.
	 * @param src Path of the image, relative to the theme
	 * @param asPng ignored
	 * @return Image
	 */
	private static IntBitmap loadImage(String src, final boolean asPng) {
		byte[] data;
		IntBitmap img = null;
		String resource = themeBasePath == null?src:(themeBasePath + src);
		// The cache key is the theme-relative src, not the full resource path.
		if ((img = (IntBitmap) resourceCache.get(src)) == null) {
			// A missing resource returns null without caching, so a later call retries the read.
			if ((data = Platform.readResource(resource)) == null) return null;
			if (src.endsWith("png")) {
				img = SurfaceFactory.createSurface(data);
			} else if (src.endsWith("jpg")) {
				img = SurfaceFactory.createSurface(data);
			}
			if (img != null) resourceCache.put(src, img);
		}
		return img;
	}

	/**
	 * Returns background filter, based on theme info.
	 * @param e Element to search the background from
	 * @return Filter
	 */
	public static Filter getBackground(final XmlElement e) {
		Filter f = null;
		IntBitmap img = null;
		String type = null;
		XmlElement bg;
		bg = e.findInAncestors("bg", null, null);
		// The type attribute is required; an unrecognised type returns null, like "none".
		if ((type = bg.getAttribute("type")).equals("none"))
			return null;
		if (type.equals("stretcher")) {
			img = loadImage(bg.getAttribute("src"), true);
			f = new BorderFilter(new ImageBorders(img,
				Integer.parseInt(bg.getAttribute("x")),
				Integer.parseInt(bg.getAttribute("y"))
			));
			// The solid region is optional and stays null when absent.
			f.region = getRectangle(bg, "solid");
		} else if (type.equals("img")) {
			img = loadImage(bg.getAttribute("src"), true);
			f = new PixelsDrawer(img);
			f.region = getRectangle(bg, "solid");
		} else if (type.equals("color")) {
			f = new IconPainter(getColor(bg, "col"));
		} else if (type.equals("gradient")) {
			f = new OutlineShape(getColor(bg, "col1"),
				getColor(bg, "col2"), true, 1);
		}
		return f;
	}

	private static Hashtable resourceCache = new Hashtable();
}
