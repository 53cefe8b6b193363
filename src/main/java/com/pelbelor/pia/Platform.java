/*
 * Static facade over a platform subclass held in instance, which must be assigned before the
 * property, backlight or glyph calls are used. Resource reading and the first-launch record are
 * handled here, the latter through Storage.
 */
package com.pelbelor.pia;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import unnamed.FontGlyph;

public abstract class Platform {
    protected static Platform instance = null;
    public static byte[] readResource (String s) {
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try {
	    // java.lang.Class would find nothing on a desktop JVM 9 or later, where it lives in the
	    // java.base module, so a class of this program looks the resource up.
	    is = Platform.class.getResourceAsStream (s);
	    // Reads in 10240-byte chunks until read returns -1; a missing resource gives a null
	    // stream, so the read throws and the method returns null, as for any other failure.
	    baos = new ByteArrayOutputStream (10240);
	    byte[] data = new byte[10240];
            int count;
            while ((count = is.read (data)) != -1) {
                baos.write (data, 0, count);
            }
            return baos.toByteArray ();
        } catch (Exception ex) {
            return null;
	} finally {
            if (is != null) {
                try {
                    is.close ();
                } catch (Exception ex2) {
                }
            }
            if (baos != null) {
                try {
                    baos.close ();
                } catch (Exception ex3) {
                }
            }
        }
    }

    public static boolean isFirstLaunch () {
        // Reports true until markFirstLaunch has stored the "first_ac" record.
        return (Storage.load ("first_ac") == null);
    }
    public static void markFirstLaunch () {
        Storage.save ("first_ac", Storage.marker);
    }

    public static String readAppProperty (String s) {
        return Platform.instance.getAppProperty (s);
    }
    public static String readSystemProperty (String s) {
        return Platform.instance.getSystemProperty (s);
    }
    public static void forceBacklight (boolean on) {
        Platform.instance.setBacklight (on);
    }
    public static void setAutoBacklight (boolean on) {
        Platform.instance.applyAutoBacklight (on);
    }

    protected abstract String getAppProperty (String name);
    protected abstract String getSystemProperty (String name);
    protected abstract void setBacklight (boolean on);
    protected abstract void applyAutoBacklight (boolean on);



    public static FontGlyph getGlyph(int codePoint, int flags) {
        return Platform.instance.renderGlyph (codePoint);
    }

    protected abstract FontGlyph renderGlyph (int codePoint);

}
