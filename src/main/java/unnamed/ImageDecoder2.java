package unnamed;

/** Base for image decoders; the static decode goes through the installed instance. */
public abstract class ImageDecoder2 {
  public static ImageDecoder2 decoder;

  /**
   * Throws NullPointerException until a decoder instance has been installed.
   */
  public static ArgbBitmap decode(final byte[] argbData) {
    return decoder.decodeBytes(argbData);
  }

  public abstract ArgbBitmap decodeBytes(final byte[] argbData);

}
