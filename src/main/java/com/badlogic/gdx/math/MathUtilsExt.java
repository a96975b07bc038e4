package com.badlogic.gdx.math;

/**
 * Math helpers missing in {@link MathUtils}: integer grid rounding, inclusive range tests and easing curves.
 */
public class MathUtilsExt {

    /**
     * Rounds {@code value} down to a multiple of {@code grid}, assuming a non-negative value: 37 and 16 give 32.
     */
    public static int floor( int value, int grid ) {
        return value - value % grid;
    }

    /**
     * Rounds {@code value} up to a multiple of {@code grid}, assuming a non-negative value: 37 and 4 give 40.
     */
    public static int ceil( int value, int grid ) {
        return floor( value + grid - 1, grid );
    }

    /**
     * Rounds {@code value} down to a multiple of {@code grid}, also for negative values: -1 and 16 give -16.
     */
    public static int floorNeg( int value, int grid ) {
        return Math.floorDiv( value, grid ) * grid;
    }

    /**
     * Modulo with a result in [0, modulo), also for negative values: -1 modulo 4 gives 3.
     */
    public static int moduloNeg( int value, int modulo ) {
        return Math.floorMod( value, modulo );
    }

    /**
     * True if {@code min <= value <= max}, both ends inclusive.
     */
    public static boolean contains( int value, int min, int max ) {
        return value >= min && value <= max;
    }

    /**
     * @see #contains(int, int, int)
     */
    public static boolean contains( float value, float min, float max ) {
        return value >= min && value <= max;
    }

    /**
     * True if the inclusive ranges [min0, max0] and [min1, max1] share at least one value.
     */
    public static boolean overlaps( int min0, int max0, int min1, int max1 ) {
        return min0 <= max1 && min1 <= max0;
    }

    /**
     * @see #overlaps(int, int, int, int)
     */
    public static boolean overlaps( float min0, float max0, float min1, float max1 ) {
        return min0 <= max1 && min1 <= max0;
    }

    /**
     * Step function: 0 below {@code edge}, 1 at or above it.
     */
    public static float step( float edge, float value ) {
        return value < edge ? 0f : 1f;
    }

    /**
     * Distance of {@code point} from the line through {@code a} and {@code b}. Positive on the left side when looking from a to
     * b, negative on the right side.
     */
    public static float getSignedDistanceLinePoint( Vector2 a, Vector2 b, Vector2 point ) {
        final float dx = b.x - a.x;
        final float dy = b.y - a.y;
        return ( dx * ( point.y - a.y ) - dy * ( point.x - a.x ) ) / (float) Math.sqrt( dx * dx + dy * dy );
    }

    /**
     * Quartic ease-out from {@code begin} to {@code begin + change} over {@code duration}; {@code time} runs from 0 to duration.
     */
    public static float easeOutQuart( float time, float begin, float change, float duration ) {
        final float t = time / duration - 1f;
        return -change * ( t * t * t * t - 1f ) + begin;
    }

    /**
     * Bouncing ease-out from {@code begin} to {@code begin + change} over {@code duration}, with three rebounds of falling height.
     */
    public static float easeOutBounce( float time, float begin, float change, float duration ) {
        float t = time / duration;
        if ( t < 1f / 2.75f ) {
            return change * ( 7.5625f * t * t ) + begin;
        } else if ( t < 2f / 2.75f ) {
            t -= 1.5f / 2.75f;
            return change * ( 7.5625f * t * t + 0.75f ) + begin;
        } else if ( t < 2.5f / 2.75f ) {
            t -= 2.25f / 2.75f;
            return change * ( 7.5625f * t * t + 0.9375f ) + begin;
        }
        t -= 2.625f / 2.75f;
        return change * ( 7.5625f * t * t + 0.984375f ) + begin;
    }
}
