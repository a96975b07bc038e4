package com.badlogic.gdx.graphics;

/**
 * Color space tests.
 */
public class ColorSpace {

    /**
     * True if the red, green and blue channels differ from each other by at most {@code tolerance}.
     */
    public static boolean isGrayScale( Color color, float tolerance ) {
        return Math.abs( color.r - color.g ) <= tolerance && Math.abs( color.g - color.b ) <= tolerance
                && Math.abs( color.r - color.b ) <= tolerance;
    }
}
