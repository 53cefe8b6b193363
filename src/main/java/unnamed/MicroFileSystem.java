/*
 * Provides a file-system backend on top of JSR-75 FileConnection. install creates the provider
 * instance only when the platform reports a FileConnection version. doOpen, called on that
 * provider, opens a file URL and returns a new instance that holds the connection. Each do method
 * except doListRoots and doNormalize forwards to the held connection, so it needs an instance
 * returned by doOpen, since the provider has none.
 */
package unnamed;

import com.pelbelor.pia.PlatformFlags;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * Wraps one JSR-75 FileConnection per opened path; the instance built by install has no
 * connection and serves as the provider.
 */
public final class MicroFileSystem extends FileConnection2
{
    /**
     * Leaves the connection null; doOpen sets it right after construction.
     */
    private MicroFileSystem(String path, int mode)
    {
        super(path, mode);
        connection = null;
    }


    public static void install()
    {
        // If the property is not set, provider is left as it was.
        if(System.getProperty("microedition.io.file.FileConnection.version") != null)
            provider = new MicroFileSystem(null, 0);
    }
    protected final FileConnection2 doOpen(String path, int mode) throws IOException
    {
        FileConnection connection = (FileConnection)Connector.open("file://" + path, mode != Connector.READ ? Connector.READ_WRITE : Connector.READ);
        MicroFileSystem file = new MicroFileSystem(path, mode);
        file.connection = connection;
        return file;
    }

    protected final void doClose() throws IOException
    {
        connection.close();
    }

    protected final void doCreate() throws IOException
    {
        connection.create();
    }

    protected final boolean doExists()
    {
        return connection.exists();
    }

    protected final long doGetSize() throws IOException
    {
        return connection.fileSize();
    }

    protected final String[] doListNames() throws IOException
    {
        return FileConnection2.toPrefixedArray(connection.list(), null);
    }

    protected final String[] doListRoots()
    {
        // Uses the registry rather than a connection, so this also works on the provider.
        return FileConnection2.toPrefixedArray(FileSystemRegistry.listRoots(), "/");
    }

    protected final void doMkdir() throws IOException
    {
        connection.mkdir();
    }

    protected final InputStream doOpenInput() throws IOException
    {
        return connection.openInputStream();
    }

    protected final OutputStream doOpenOutput() throws IOException
    {
        return connection.openOutputStream();
    }

    protected final void doDelete() throws IOException
    {
        connection.delete();
    }

    protected final long doGetAvailable()
    {
        return connection.availableSize();
    }

    // Maps a pia.file.uri key to a device-specific path, or null if none is known.
    protected final String doNormalize(String key)
    {
        // Keys not handled below return null.
        String path = null;
        // This is a separate if, so the chain below runs for this key too. No key there matches,
        // so it leaves path unchanged. The top byte of the flags selects the device family (0x01 or
        // 0x04).
        if(key.equals("pia.file.uri.phone.pictures"))
            path = (PlatformFlags.getFlags() & 0xff000000) != 0x1000000 ? ((PlatformFlags.getFlags() & 0xff000000) == 0x4000000 ? "/root1/images/" : null) : "/c:/pictures/";
        if(key.equals("pia.file.uri.phone.camera"))
            path = (PlatformFlags.getFlags() & 0xff0000ff) != 0x1000001 ? (PlatformFlags.getFlags() & 0xff000000) != 0x1000000 ? (PlatformFlags.getFlags() & 0xff000000) == 0x4000000 ? "/root1/images/" : path : "/c:/pictures/camera_semc/" : "/c:/camera/";
        else if(key.equals("pia.file.uri.memstick.pictures"))
            path = (PlatformFlags.getFlags() & 0xff0000ff) != 0x1000001 ? "/e:/MSSEMC/Media files/image/" : "/e:/picture/";
        else if(key.equals("pia.file.uri.memstick.camera"))
            path = (PlatformFlags.getFlags() & 0xff0000ff) != 0x1000001 ? "/e:/DCIM/" : "/e:/dcim/";
        else
        if(key.equals("pia.file.uri.memstick"))
            path = (PlatformFlags.getFlags() & 0xff0000ff) != 0x1000004 ? "/e:/" : "/Ms/";
        else
        if(key.equals("pia.file.uri.phone"))
            path = (PlatformFlags.getFlags() & 0xff0000ff) != 0x1000004 ? "/c:/" : "/Nand/";
        return path;
    }

    protected final long doGetDirectorySize(boolean includeSubDirs) throws IOException
    {
        // Nested folders are counted only when includeSubDirs is true.
        return connection.directorySize(includeSubDirs);
    }

    protected final String[] doListChildren(String mask) throws IOException
    {
        // Hidden entries are excluded.
        return FileConnection2.toPrefixedArray(connection.list(mask, false), null);
    }

    private FileConnection connection;
}
