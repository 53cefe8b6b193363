/*
 * Routes static load and store calls to one shared instance, which must be assigned before either
 * is called.
 */
package unnamed;

public abstract class ByteStore {

	public static final byte[] DEFAULT_BYTES = new byte[]{1};

	public static ByteStore instance;

	public static byte[] load(String key) {
		return instance.readBytes(key);
	}

	public static boolean store(String key, byte[] bytes) {
		return instance.writeBytes(key, bytes);
	}

	public abstract byte[] readBytes(String key);

	public abstract boolean writeBytes(String key, byte[] bytes);

}
