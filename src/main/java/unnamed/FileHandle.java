package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

// FileConnection2 backend on top of the javax.microedition.io.file
// .FileConnection API; installed only when that API is present.
public final class FileHandle extends FileConnection2 {
	public FileConnection connection = null;

	private FileHandle(String path, int mode) {
		super(path, mode);
	}


	public static void install() {
		if (System.getProperty("microedition.io.file.FileConnection.version") != null) {
			// The prototype built here only serves openHandle(); its path is null and it holds no
			// connection.
			FileConnection2.impl = new FileHandle(null, 0);
		}
	}
	
	public final FileConnection2 openHandle(String path, int mode) throws IOException {
		FileConnection connection = (FileConnection) Connector.open("file://" + path, (mode == 1) ? Connector.READ : Connector.READ_WRITE);
			
		FileHandle handle = new FileHandle(path, mode);
		handle.connection = connection;
		return handle;
		}
		
	// Closes the underlying connection.
	public final void queryCreate() throws Exception {
		((Connection) connection).close();
		}
	
	/**
	 * Despite its name, this creates the file through FileConnection.create().
	 */
	public final void doMkdir() throws Exception {
		connection.create();
		}
	
	/**
	 * Despite its name, this returns whether the target exists.
	 */
	public final boolean doIsHidden() throws Exception {
		return connection.exists();
		}

	public final long querySize() throws Exception {
		return connection.fileSize();
		}

	public final String[] queryNames() throws Exception {
		return FileConnection2.prefixNames(connection.list(), null);
		}

	public final String[] listRootPaths() throws Exception {
		// Root names get a leading "/" so they can be passed straight back to openHandle().
		return FileConnection2.prefixNames(FileSystemRegistry.listRoots(), "/");
		}

	/**
	 * Despite its name, this creates the directory through FileConnection.mkdir().
	 */
	public final void queryReadOnly() throws Exception {
		connection.mkdir();
		}
	
	public final InputStream openInput() throws Exception {
		return connection.openInputStream();
		}
	
	public final OutputStream openOutput() throws Exception {
		return connection.openOutputStream();
		}
	
	public final void queryDelete() throws Exception {
		connection.delete();
		}
	
	public final long queryAvailableSpace() throws Exception {
		return connection.availableSize();
		}
		
	// Maps a "pia.file.uri.*" key to a device-specific path, or null if unknown.
	public final String canonicalPath(String path) {
		if (path.equals("pia.file.uri.phone.pictures")) {
			// Only the top byte of the device id selects the path; values matching neither
			// branch fall through to the camera check and then to null.
			if ((Counter.getDeviceId() & 0xFF000000) == 0x01000000) {
				return "/c:/pictures/";
				}
			else if ((Counter.getDeviceId() & 0xFF000000) == 0x04000000) {
				return "/root1/images/";
				}
			}
		   
		if (path.equals("pia.file.uri.phone.camera")) {
			// The 0xFF0000FF mask also tests the low byte, so this check must stay ahead of the
			// broader top-byte-only check below.
			if ((Counter.getDeviceId() & 0xFF0000FF) == 0x01000001) {
				return "/c:/camera/";
				}
			else if ((Counter.getDeviceId() & 0xFF000000) == 0x01000000) {
				return "/c:/pictures/camera_semc/";
				}
			else if ((Counter.getDeviceId() & 0xFF000000) == 0x04000000) {
				return "/root1/images/";
				}
			}
		else if (path.equals("pia.file.uri.memstick.pictures")) {
			// Any value not matching the two-byte pattern, including unrelated top bytes, gets the
			// second path.
			if ((Counter.getDeviceId() & 0xFF0000FF) == 0x01000001) {
				return "/e:/picture/";
				}
			else {
				return "/e:/MSSEMC/Media files/image/";
				}
			}
		else if (path.equals("pia.file.uri.memstick.camera")) {
			if ((Counter.getDeviceId() & 0xFF0000FF) == 0x01000001) {
				return "/e:/dcim/";
				}
			else {
				return "/e:/DCIM/";
				}
			}
		else if (path.equals("pia.file.uri.memstick")) {
			return "/e:/";
			}
		return null;
		}
		
	// Size of the directory's contents, optionally including subdirectories.
	public final long querySpace(boolean includeSubDirs) throws Exception {
			return connection.directorySize(includeSubDirs);
		}
      
	// Lists the entries matching the given filter, without hidden ones.
	public final String[] queryList(String path) throws Exception {
		// The false argument leaves hidden entries out of the listing.
		return FileConnection2.prefixNames(connection.list(path, false), null);
		}
	}
