/*
 * Gives abstract access to files and directories: each public final method wraps a protected do*
 * hook that a concrete subclass implements, turning failures into null, false or -1 while most of
 * them still let SecurityException reach the caller. The static entry points delegate to one
 * shared provider instance. A path counts as a directory exactly when it ends in '/', and that
 * rule drives isDirectory, the wildcard matching in matchFiles and the recursive walk in
 * collectFiles, which combines open and matchFiles to queue subdirectories and gather matching
 * paths.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  Provides access to the content of a file or directory on the file system.
 *
 */

public abstract class FileConnection2
{
    /**
     * Shared implementation that every static method delegates to; it starts null, so it must be
     * assigned before normalizePath, open or listRoots is used.
     */
    protected static FileConnection2 provider = null;

    /**
     * Path as given to the constructor; a trailing '/' marks a directory, and matchFiles builds
     * child paths by appending entry names directly to it.
     */
    private String path;

    /*
     *  Protected constructor:
     */

    protected FileConnection2(String path, int mode)
    {
        this.path = path;
    }

    /*
     *  Public static methods:
     */

    public static String normalizePath(String path)
    {
        return provider.doNormalize(path);
    }

    public static FileConnection2 open(String path, int mode)
    {
        // Security and argument errors reach the caller; any other failure from the provider
        // becomes a null result, so callers must check for null.
        try
        {
            return provider.doOpen(path, mode);
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (IllegalArgumentException ex) { throw ex; }
        catch (Exception _ex) { }

        return null;
    }

    public static String[] listRoots()
    {
        // Same policy as open: SecurityException propagates and other failures give null.
        try
        {
            return provider.doListRoots();
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return null;
    }

    public static String getBaseName(String pathName)
    {
        // Searching from length minus two skips one trailing slash, so "a/b/" yields "b/",
        // "a/b.txt" yields "b.txt", and a name with no slash (start -1) is returned whole.
        int start = pathName.lastIndexOf('/', pathName.length() - 2);
        return pathName.substring(start + 1);
    }

    public static boolean isDirectoryPath(String pathName)
    {
        return pathName.endsWith("/");
    }

    /*
     *  Public instance methods:
     */

    /**
     *  Returns true if the described path indicates a directory.
     *
     *  @return     true if the described path indicates a directory.
     */

    public final boolean isDirectory()
    {
        return path.endsWith("/");
    }

    /**
     * Sizes the array from getSize; a negative size, a null stream or any read error ends in the
     * catch and a null result, while SecurityException still propagates.
     */
    public final byte[] readAllBytes()
    {
        InputStream stream = null;

        try
        {
            stream = openInputStream();

            byte[] result = new byte[(int)getSize()];

            // read may return fewer bytes than asked, so the loop advances until the array is
            // full; an early end of stream stops it and leaves the remaining bytes zero.
            for (int i=0, bytesToRead = result.length; bytesToRead > 0; )
            {
                int read;

                if ((read = stream.read(result, i, bytesToRead)) == -1)
                    break;

                i += read;
                bytesToRead -= read;
            }
            return result;
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Throwable _ex) { }
        finally
        {
            // The stream is closed on every path, success included, and errors from close are
            // ignored.
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch (IOException _ex) { }
        }

        return null;
    }

    /**
     * Writes the whole array in one call; true only if opening and writing both succeed, with the
     * stream closed afterwards in every case.
     */
    public final boolean writeBytes(byte[] bytes)
    {
        OutputStream stream = null;

        try
        {
            stream = openOutputStream();
            stream.write(bytes);
            return true;
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Throwable _ex) { }
        finally
        {
            try
            {
                if (stream != null)
                    stream.close();
            }
            catch (IOException _ex) { }
        }

        return false;
    }

    /**
     * Without recursion this is a single matchFiles on this directory. Otherwise list is a
     * breadth-first queue of directory paths, and any failure, such as open returning null,
     * returns false and leaves whatever was already added in files.
     */
    public final boolean collectFiles(Vector files, String wildcard, boolean ignoreCase, boolean retrieveChildren)
    {
        if (!retrieveChildren) return matchFiles(files, wildcard, ignoreCase);

        try
        {
            Vector list = new Vector();

            list.addElement(path);

            while (list.size() > 0)
            {
                FileConnection2 directory = open((String)list.elementAt(0), 1);

                directory.matchFiles(list, "*/", true);
                list.removeElementAt(0);

                directory.matchFiles(files, wildcard, ignoreCase);
            }
            return true;
        }
        catch (Throwable _ex) { }

        return false;
    }

    /**
     * Supports a single '*': the part before it must be a prefix and the part after it a suffix of
     * the entry name, and matches are added as this path plus the name in its original case.
     * Returns false if this is not a directory or listing fails.
     */
    private boolean matchFiles(Vector files, String wildcard, boolean ignoreCase)
    {
        if (!isDirectory()) return false;

        try
        {
            int posMark = wildcard.indexOf('*');

            String match1 = "", match2 = "";
            String fileName = null;

            if (ignoreCase) wildcard = wildcard.toLowerCase();

            // With no '*', posMark is -1, so match2 is the whole pattern and match1 stays empty,
            // giving a pure suffix test; "*.jpg" gives match1 "" and match2 ".jpg", and "img*"
            // gives "img" and "".
            match2 = wildcard.substring(posMark + 1);
            if (posMark != -1) match1 = wildcard.substring(0, posMark);

            // A null listing makes items.length throw, which the catch below turns into false.
            String[] items = listNames();

            for (int i=0; i < items.length; ++i)
            {
                fileName = items[i];

                if (ignoreCase)
                    fileName = fileName.toLowerCase();

                if (fileName.startsWith(match1) && fileName.endsWith(match2))
                    files.addElement(path + items[i]);
            }
            return true;
        }
        catch (Throwable _ex) { }

        return false;
    }

    /**
     * Returns false instead of throwing when the provider fails, SecurityException included.
     */
    public final boolean close()
    {
        try
        {
            doClose();  return true;
        }
        catch (Exception _ex) { return false; }
    }

    public final InputStream openInputStream()
    {
        try
        {
            return doOpenInput();
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return null;
    }

    public final OutputStream openOutputStream()
    {
        try
        {
            return doOpenOutput();
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return null;
    }

    /**
     * Failures are printed before being rethrown or turned into false.
     */
    public final boolean create()
    {
        try
        {
            doCreate();
            return true;
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
            throw e1;
        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
        return false;
    }

    /**
     * Refuses only paths without a trailing '/'; the deletion itself is the same as delete.
     */
    public final boolean deleteDirectory()
    {
        if (!isDirectory())
            return false;

        try
        {
            delete();
            return true;
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return false;
    }

    public final boolean delete()
    {
        try
        {
            doDelete();
            return true;
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return false;
    }

    public final boolean exists()
    {
        try
        {
            return doExists();
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return false;
    }

    public final long getSize()
    {
        // Stays -1 for any non-security failure, which readAllBytes turns into a null result.
        long result = -1;

        try
        {
            result = doGetSize();
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return result;
    }

    public final long getDirectorySize(boolean x)
    {
        long result = -1;

        try
        {
            result = doGetDirectorySize(false);
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return result;
    }

    public final long getAvailableSpace()
    {
        long result = -1;

        try
        {
            result = doGetAvailable();
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return result;
    }

    public final String[] listChildren(String mask)
    {
        try
        {
            return doListChildren(mask);
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return null;
    }

    private String[] listNames()
    {
        try
        {
            return doListNames();
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return null;
    }

    public final boolean mkdir()
    {
        try
        {
            doMkdir();
            return true;
        }
        catch (SecurityException e)
        {
            throw e;
        }
        catch (Exception _ex) { }

        return false;
    }

    /*
     *  Protected abstract methods:
     */

    protected abstract String doNormalize(String path);
    protected abstract FileConnection2 doOpen(String path, int mode) throws Exception;

    protected abstract String[] doListRoots();

    protected abstract void doClose() throws Exception;

    protected abstract InputStream doOpenInput() throws Exception;
    protected abstract OutputStream doOpenOutput() throws Exception;

    protected abstract void doCreate() throws Exception;
    protected abstract void doDelete() throws Exception;

    protected abstract boolean doExists();
    protected abstract long doGetDirectorySize(boolean includeSubDirs) throws Exception;
    protected abstract long doGetAvailable();
    protected abstract long doGetSize() throws Exception;
    protected abstract String[] doListChildren(String mask) throws Exception;
    protected abstract String[] doListNames() throws Exception;
    protected abstract void doMkdir() throws Exception;

    /**
     * Drains the enumeration, casting each element to String, and prepends prefix when it is not
     * null: prefix "root/" and element "a.jpg" give "root/a.jpg". A non-String element throws
     * ClassCastException.
     */
    protected static final String[] toPrefixedArray(Enumeration input, String prefix)
    {
        Vector vec = new Vector();
        while (input.hasMoreElements())
            vec.addElement(input.nextElement());
        String[] result = new String[vec.size()];
        if (prefix == null)
            for (int i=0; i < result.length; ++i)
                result[i] = (String)vec.elementAt(i);
        else
            for (int i=0; i < result.length; ++i)
                result[i] = prefix + (String)vec.elementAt(i);
        return result;
    }

    public String toString()
    {
        return path;
    }
}
