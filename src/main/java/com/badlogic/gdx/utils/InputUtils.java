package com.badlogic.gdx.utils;

/**
 * Native bodies come from a loaded library. Calls throw UnsatisfiedLinkError until it is loaded.
 */
public class InputUtils {
    /**
     * Confines the cursor to the given window and bounds.
     */
    private static native void nclipCursor(long window, long x, long y, long z);

    /**
     * Releases a confined cursor.
     */
    private static native void nfreeCursor();
}
