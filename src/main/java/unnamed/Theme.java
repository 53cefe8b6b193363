/*
 * Loads an XML theme resource and selects the size element that matches the current screen,
 * keeping it and the theme's directory in static fields. The other methods read attributes from
 * theme nodes: rectangles, integers and hex colors, fonts and images loaded relative to that
 * directory, and background layers built from a bg child. Fonts and images go into one static
 * cache that is never cleared here. loadTheme must run first wherever screenNode or basePath is
 * used.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class Theme {
    public static String basePath;
    public static XmlElement screenNode;
    /**
     * Holds BitmapFont entries keyed by font name and ArgbBitmap entries keyed by image file name.
     */
    public static Hashtable cache = new Hashtable();
    private static int screenWidth;
    private static int screenHeight;

    public static final void loadTheme(String path) {
        // 47 is the '/' character, so "/themes/a/theme.xml" gives basePath "/themes/a/", which
        // later prefixes every src attribute.
        basePath = path.substring(0, path.lastIndexOf(47) + 1);
        Class theClass;
        try {
            // Resources are loaded through this class, so the path must be absolute inside the jar.
            // java.lang.Class would find nothing on a desktop JVM 9 or later (java.base module).
            theClass = Class.forName("unnamed.Theme");
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }

        InputStream is = theClass.getResourceAsStream(path);
        if (is == null) {
            throw new IllegalArgumentException(new StringBuffer("Could not find theme: ").append(basePath).toString());
        } else {
            InputStreamReader isr = new InputStreamReader(is);
            // The reader is closed once parsing returns; a failure to close is only printed.
            XmlElement root = XmlParser.parse(isr);

            try {
                isr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (root == null) {
                throw new IllegalArgumentException(
                        new StringBuffer("Error in theme: ").append(basePath).toString());
            } else if (!root.name.equals("theme")) {
                throw new IllegalArgumentException("root element is not <theme>.");
            } else {
                int sw = ScreenRoot.getScreenWidth();
                int sh = ScreenRoot.getScreenHeight();

                // A template size element holding the screen's width and height as decimal strings
                // is handed to findMatching to pick the matching screen section.
                screenNode = root.findMatching(XmlElement.create("size",
                        new String[] { "width", new StringBuffer().append(sw).toString(),
                                "height", new StringBuffer().append(sh).toString() }));

                if (screenNode == null) {
                    throw new IllegalArgumentException(new StringBuffer("No matching screen in theme.\n(")
                            .append(sw).append("x").append(sh).append(")").toString());
                } else {
                    // The stored size is read back from the matched node.
                    screenWidth = Integer.parseInt(screenNode.getAttribute("width"));
                    screenHeight = Integer.parseInt(screenNode.getAttribute("height"));
                }
            }
        }
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    /**
     * Needs loadTheme first, since it searches under screenNode.
     */
    public static XmlElement findDialog(String name) {
        return screenNode.findElement("dialog", "name", name);
    }

    /**
     * Reads an "x,y,width,height" attribute, so "10,20,100,50" becomes a 100x50 rectangle at (10,
     * 20); a null node, missing attribute or other part count gives null, and non-numeric parts
     * throw NumberFormatException.
     */
    public static Rect readRect(XmlElement node, String name) {
        if (node == null) {
            return null;
        } else {
            String value;
            if ((value = node.getAttribute(name)) == null) {
                return null;
            } else {
                String[] parts;
                if ((parts = StringUtils.split(value, ",")).length != 4) {
                    return null;
                } else {
                    Rect out = new Rect(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                    out.setPosition(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
                    return out;
                }
            }
        }
    }

    /**
     * Null when node or attribute is absent; a non-numeric value throws NumberFormatException.
     */
    public static Integer readInteger(XmlElement node, String name) {
        if (node == null) {
            return null;
        } else {
            String value;
            if ((value = node.getAttribute(name)) == null) {
                return null;
            } else {
                return Integer.valueOf(value);
            }
        }
    }

    public static int parseColor(String hex) {
        return StringUtils.parseHexInt(hex);
    }

    /**
     * Accepts only 10-character values starting with 0x or 0X, such as 0xFF336699; anything else
     * throws IllegalArgumentException.
     */
    public static int readColor(XmlElement node, String name) {
        String value;
        if ((value = node.getAttribute(name)).toLowerCase().startsWith("0x") && value.length() == 10) {
            return StringUtils.parseHexInt(value);
        } else {
            throw new IllegalArgumentException("Illegal color in theme.");
        }
    }

    public static BitmapFont loadFont(XmlElement node, String name) {
        BitmapFont theFont;
        // The cache is checked before node is, so a cached font is returned even for a null node;
        // a failed load is not cached and is retried on the next call.
        if ((theFont = (BitmapFont) cache.get(name)) == null) {
            if (node == null || name == null) {
                return null;
            }

            XmlElement fontNode;
            if ((fontNode = node.findChild("font", "name", name)) == null) {
                return null;
            }

            String src;
            if ((src = fontNode.getAttribute("src")) == null) {
                return null;
            }

            Class theClass;
            try {
                theClass = Class.forName("unnamed.Theme");
            } catch (ClassNotFoundException ex) {
                throw new NoClassDefFoundError(ex.getMessage());
            }

            // The font file is opened as a resource at basePath plus src.
            theFont = BitmapFont.load(theClass.getResourceAsStream(
                    new StringBuffer(String.valueOf(basePath)).append(src).toString()));
            if (theFont != null) {
                cache.put(name, theFont);
            }
        }
        return theFont;
    }

    public static ArgbBitmap loadImage(XmlElement node, String name) {
        if (node == null) {
            // A null node searches the screen section chosen by loadTheme.
            node = screenNode;
        }

        XmlElement imgNode;
        if ((imgNode = node.findChild("img", "name", name)) == null) {
            return null;
        } else {
            String src;
            return (src = imgNode.getAttribute("src")) == null ? null : loadImageFile(src, true);
        }
    }

    public static FrameBorder loadStretchImage(XmlElement node, String name) {
        if (node == null) {
            return null;
        } else {
            XmlElement imgNode;
            if ((imgNode = node.findChild("stretch_img", "name", name)) == null) {
                return null;
            } else {
                // The src image comes through the cache; x and y must be present and numeric.
                return new FrameBorder(
                        loadImageFile(imgNode.getAttribute("src"), true),
                        Integer.parseInt(imgNode.getAttribute("x")),
                        Integer.parseInt(imgNode.getAttribute("y")));
            }
        }
    }

    /**
     * Keyed by the bare name rather than the full path, so a name already loaded under an earlier
     * basePath returns that bitmap.
     */
    private static ArgbBitmap loadImageFile(String name, boolean useCache) {
        ArgbBitmap theBitmap = null;
        String path;
        if (basePath == null) {
            path = name;
        } else {
            path = new StringBuffer(String.valueOf(basePath)).append(name).toString();
        }

        if ((theBitmap = (ArgbBitmap) (cache.get(name))) == null) {
            byte[] data;
            if ((data = Platform.readResource(path)) == null) {
                return null;
            }

            // Unknown extensions yield null, which is not cached, as Hashtable takes no null.
            if (name.endsWith("png")) {
                theBitmap = ImageDecoder2.decode(data);
            } else if (name.endsWith("jpg")) {
                // The JPEG's width and height are read from the data starting at offset 0, then
                // the pixels are decoded into the new bitmap.
                theBitmap = new ArgbBitmap(JpegUtil.readWidth(data, 0), JpegUtil.readHeight(data, 0));
                JpegUtil.decodeInto(data, theBitmap);
            }

            // With useCache false the cache is still read, but a new bitmap is left out of it.
            if (useCache && theBitmap != null) {
                cache.put(name, theBitmap);
            }
        }

        return theBitmap;
    }

    /**
     * parent must have a bg child with a type attribute; "none" and any unrecognised type both
     * give null.
     */
    public static Layer readBackground(XmlElement parent) {
        Layer result = null;
        String theType = null;

        XmlElement bgNode = parent.findChild("bg", null, null);
        theType = bgNode.getAttribute("type");

        if (theType.equals("none")) {
            return null;
        }

        if (theType.equals("stretcher")) {
            String src = bgNode.getAttribute("src");
            ArgbBitmap bmp = loadImageFile(src, true);
            int ox = Integer.parseInt(bgNode.getAttribute("x"));
            int oy = Integer.parseInt(bgNode.getAttribute("y"));

            ObjectLayer ol = new ObjectLayer(new FrameBorder(bmp, ox, oy));
            // The optional "solid" attribute gives a clip rectangle, or null when absent.
            ol.clip = readRect(bgNode, "solid");
            result = ol;

        } else if (theType.equals("img")) {
            String imgSrc = bgNode.getAttribute("src");
            ArgbBitmap bmp = loadImageFile(imgSrc, true);
            SurfaceLayer sl = new SurfaceLayer(bmp);
            sl.clip = readRect(bgNode, "solid");
            result = sl;

        } else if (theType.equals("color")) {
            int colorVal = readColor(bgNode, "col");
            result = new OverlayFill(colorVal);

        } else if (theType.equals("gradient")) {
            int topColor = readColor(bgNode, "col1");
            int bottomColor = readColor(bgNode, "col2");
            // Gradient layer running from col1 to col2.
            result = new RegionPainter(topColor, bottomColor, true, 1);
        }

        return result;
    }
}
