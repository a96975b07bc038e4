/*
 * Holds a mutable RGBA color in four public int fields that are compared by value, with a hash
 * that packs the channels into one int.
 */
package com.badlogic.gdx.graphics;

/**
 * RGBA color with integer channels in the range 0 to 255.
 */
public class IntColor {

    public static final IntColor WHITE = new IntColor( 255, 255, 255, 255 );

    public int r;
    public int g;
    public int b;
    public int a;

    public IntColor() {
    }

    public IntColor( int r, int g, int b, int a ) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( !( obj instanceof IntColor ) )
            return false;
        IntColor other = (IntColor) obj;
        return r == other.r && g == other.g && b == other.b && a == other.a;
    }

    @Override
    public int hashCode() {
        // For channels in 0 to 255, each channel takes one byte, so distinct colors get distinct
        // hashes; for example (255, 0, 0, 255) hashes to 0xFF0000FF.
        return ( r << 24 ) | ( g << 16 ) | ( b << 8 ) | a;
    }
}
