package com.pelbelor.pia;

// Flags for testing features of the target platform.
public abstract class PlatformFlags {

    /**
     * Upper byte holds the device family, low bits the features. Set by the MainCanvas
     * constructor, 0 before that.
     */
    protected static int flags = 0;

    public static int getFlags() {
        return flags;
    }
}
