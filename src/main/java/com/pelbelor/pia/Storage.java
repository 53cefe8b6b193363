/*
 * Static facade that forwards named byte-record loads and saves to the subclass held in instance;
 * marker is the one-byte value Platform stores to record a launch.
 */
package com.pelbelor.pia;

public abstract class Storage {
    public static final byte[] marker = { 1 };
    protected static Storage instance;

    public static byte[] load (String s) {
        return Storage.instance.loadBytes (s);
    }
    public static boolean save (String s, byte[] data) {
        return Storage.instance.saveBytes (s, data);
    }

    protected abstract byte[] loadBytes (String storageName);
    protected abstract boolean saveBytes (String storageName, byte[] data);
}
