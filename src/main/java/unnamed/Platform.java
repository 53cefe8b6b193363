/*
 * Abstract platform bridge used through the static instance field. The static helpers forward
 * string lookups, full-screen and visibility changes and image creation to it, while readResource
 * loads a classpath resource into a byte array by itself.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public abstract class Platform {
   public static Platform instance = null;

   public abstract Glyph createImageById(int id);

   public abstract void applyFullScreen(boolean fullScreen);

   public abstract void applyVisible(boolean visible);

   public static byte[] readResource(String path) {
      byte[] data = (byte[])null;

      try {
         Object in = null;
         InputStream inStream;
         // Resolution goes through this class, so relative paths are taken from its own package.
         // String's class would find nothing on a desktop JVM 9 or later (java.base module).
         if((inStream = Platform.class.getResourceAsStream(path)) != null) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] oneByte = new byte[1];

            while(inStream.read(oneByte, 0, 1) != -1) {
               buf.write(oneByte[0]);
            }

            // A missing resource, an empty one and any exception while reading all give null.
            if(buf.size() > 0) {
               data = buf.toByteArray();
            }
         }
      } catch (Exception e) {
         data = (byte[])null;
      }

      return data;
   }

   public abstract String lookupString(String key);

   public abstract String lookupStringKey(String key);

   /**
    * Every static helper dereferences instance, so each throws NullPointerException until a
    * subclass is assigned there.
    */
   public static String getString(String key) {
      return instance.lookupString(key);
   }

   public static String getStringKey(String key) {
      return instance.lookupStringKey(key);
   }

   public static void setFullScreen(boolean fullScreen) {
      instance.applyFullScreen(fullScreen);
   }

   public static void setVisible(boolean visible) {
      instance.applyVisible(visible);
   }

   public static Glyph createImage(int id, int mode){
      return instance.createImageById(id);
   }
}
