package com.badlogic.gdx.math;

/**
 * Component-wise helpers for {@link Vector2} and {@link Vector3}. Each changes its first argument in place and returns it.
 */
public class VectorMath {

    public static Vector3 mins( Vector3 out, float x, float y, float z ) {
        return out.set( Math.min( out.x, x ), Math.min( out.y, y ), Math.min( out.z, z ) );
    }

    public static Vector3 mins( Vector3 out, Vector3 other ) {
        return mins( out, other.x, other.y, other.z );
    }

    public static Vector3 maxs( Vector3 out, float x, float y, float z ) {
        return out.set( Math.max( out.x, x ), Math.max( out.y, y ), Math.max( out.z, z ) );
    }

    public static Vector3 maxs( Vector3 out, Vector3 other ) {
        return maxs( out, other.x, other.y, other.z );
    }

    /**
     * Raises every component to at least {@code value}.
     */
    public static Vector3 maxs( Vector3 out, float value ) {
        return maxs( out, value, value, value );
    }

    /**
     * Distance between {@code v} and the point (x, y, z).
     */
    public static float distance( Vector3 v, float x, float y, float z ) {
        return v.dst( x, y, z );
    }

    /**
     * Rounds each component down to a multiple of {@code grid}: 37 and 4 give 36, -1 and 4 give -4.
     */
    public static Vector2 snap( Vector2 v, int grid ) {
        return v.set( MathUtils.floor( v.x / grid ) * grid, MathUtils.floor( v.y / grid ) * grid );
    }

    /**
     * @see #snap(Vector2, int)
     */
    public static Vector3 snap( Vector3 v, float grid ) {
        return v.set( (float) Math.floor( v.x / grid ) * grid, (float) Math.floor( v.y / grid ) * grid, (float) Math.floor( v.z / grid ) * grid );
    }

    /**
     * Orders two corners so that {@code a} holds the minimum and {@code b} the maximum of each component.
     */
    public static void sort( Vector2 a, Vector2 b ) {
        final float minX = Math.min( a.x, b.x );
        final float minY = Math.min( a.y, b.y );
        b.set( Math.max( a.x, b.x ), Math.max( a.y, b.y ) );
        a.set( minX, minY );
    }
}
