package com.badlogic.gdx.utils;

/**
 * Native bodies come from a loaded library. Calls throw UnsatisfiedLinkError until it is loaded.
 */
public class InputUtils {
    /**
     * Confines the cursor to the width by height rectangle at x, y (screen coordinates) of the
     * given GLFW window. Width and height reach the native side packed into its last argument,
     * width in the high 32 bits.
     */
    public static void clipCursor(long window, int x, int y, int width, int height) {
        nclipCursor(window, x, y, ((long) width << 32) | (height & 0xffffffffL));
    }

    /**
     * Confines the cursor to the given window and bounds.
     */
    private static native void nclipCursor(long window, long x, long y, long z);

    /**
     * Releases a cursor confined by clipCursor.
     */
    public static void freeCursor() {
        nfreeCursor();
    }

    /**
     * Releases a confined cursor.
     */
    private static native void nfreeCursor();
}
