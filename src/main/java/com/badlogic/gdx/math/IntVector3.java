/*
 * Integer 3D vector whose methods change it in place and return it, so calls chain. It converts
 * from IntVector2 by taking xy plus a separate z. Its grid snapping goes through
 * MathUtilsExt.floorNeg, which rounds toward negative infinity.
 */
package com.badlogic.gdx.math;

/**
 * Three-component vector of integers. Methods that change the vector return {@code this} for chaining.
 */
public class IntVector3 {

    public static final IntVector3 ZERO = new IntVector3( 0, 0, 0 );
    public static final IntVector3 ONE = new IntVector3( 1, 1, 1 );
    public static final IntVector3 X = new IntVector3( 1, 0, 0 );
    public static final IntVector3 Y = new IntVector3( 0, 1, 0 );
    public static final IntVector3 Z = new IntVector3( 0, 0, 1 );

    public int x;
    public int y;
    public int z;

    public IntVector3() {
    }

    public IntVector3( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Copies the three ints, so later changes to either vector leave the other as it is.
     */
    public IntVector3( IntVector3 other ) {
        this( other.x, other.y, other.z );
    }

    /**
     * Takes x and y from the 2D vector and adds z, e.g. (3,4) with 7 gives (3,4,7).
     */
    public IntVector3( IntVector2 xy, int z ) {
        this( xy.x, xy.y, z );
    }

    public IntVector3 set( int x, int y, int z ) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    public IntVector3 set( IntVector3 other ) {
        return set( other.x, other.y, other.z );
    }

    public IntVector3 set( IntVector2 xy, int z ) {
        return set( xy.x, xy.y, z );
    }

    public IntVector3 add( int x, int y, int z ) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public IntVector3 add( IntVector3 other ) {
        return add( other.x, other.y, other.z );
    }

    public IntVector3 sub( int x, int y, int z ) {
        this.x -= x;
        this.y -= y;
        this.z -= z;
        return this;
    }

    public IntVector3 sub( IntVector3 other ) {
        return sub( other.x, other.y, other.z );
    }

    public IntVector3 mul( int scalar ) {
        x *= scalar;
        y *= scalar;
        z *= scalar;
        return this;
    }

    /**
     * Component-wise integer division, truncating toward zero.
     */
    public IntVector3 div( IntVector3 other ) {
        // Plain int division, so a zero component in other throws ArithmeticException.
        x /= other.x;
        y /= other.y;
        z /= other.z;
        return this;
    }

    /**
     * Component-wise minimum.
     */
    public IntVector3 mins( int x, int y, int z ) {
        this.x = Math.min( this.x, x );
        this.y = Math.min( this.y, y );
        this.z = Math.min( this.z, z );
        return this;
    }

    public IntVector3 mins( IntVector3 other ) {
        return mins( other.x, other.y, other.z );
    }

    /**
     * Component-wise maximum.
     */
    public IntVector3 maxs( int x, int y, int z ) {
        this.x = Math.max( this.x, x );
        this.y = Math.max( this.y, y );
        this.z = Math.max( this.z, z );
        return this;
    }

    public IntVector3 maxs( IntVector3 other ) {
        return maxs( other.x, other.y, other.z );
    }

    /**
     * Rounds each component down to a multiple of {@code grid}, also for negative values: 5 snapped to 4 gives 4, -1 gives -4.
     */
    public IntVector3 snap( int grid ) {
        return snap( grid, grid, grid );
    }

    public IntVector3 snap( IntVector3 grid ) {
        return snap( grid.x, grid.y, grid.z );
    }

    /**
     * Private, so callers pass either one grid size for all axes or a vector with one size per
     * axis. A grid size of 0 throws ArithmeticException from Math.floorDiv.
     */
    private IntVector3 snap( int gridX, int gridY, int gridZ ) {
        // Math.floorDiv rounds toward negative infinity where / truncates toward zero: 5 with grid
        // 4 gives 1*4 = 4, and -5 gives -2*4 = -8.
        x = MathUtilsExt.floorNeg( x, gridX );
        y = MathUtilsExt.floorNeg( y, gridY );
        z = MathUtilsExt.floorNeg( z, gridZ );
        return this;
    }

    /**
     * True if {@code mins <= this <= maxs} on all axes, both ends inclusive.
     */
    public boolean inside( IntVector3 mins, IntVector3 maxs ) {
        return x >= mins.x && x <= maxs.x && y >= mins.y && y <= maxs.y && z >= mins.z && z <= maxs.z;
    }

    public boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    /**
     * The largest component.
     */
    public int max() {
        return Math.max( Math.max( x, y ), z );
    }

    public int lengthSquared() {
        // Int arithmetic wraps on overflow: (27000,27000,27000) sums to 2187000000, which is past
        // Integer.MAX_VALUE and comes out negative.
        return x * x + y * y + z * z;
    }

    public float length() {
        // The square root is taken in double and then cast to float, e.g. (1,2,2) gives 3.
        return (float) Math.sqrt( lengthSquared() );
    }

    /**
     * Skips the square root, so it serves for comparing distances; swapping a and b gives the same
     * result, and it wraps on overflow like lengthSquared.
     */
    public static int distanceSquared( IntVector3 a, IntVector3 b ) {
        final int dx = b.x - a.x;
        final int dy = b.y - a.y;
        final int dz = b.z - a.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Compares against loose components without building a vector.
     */
    public boolean equals( int x, int y, int z ) {
        return this.x == x && this.y == y && this.z == z;
    }

    @Override
    public boolean equals( Object obj ) {
        // instanceof is false for null, so equals(null) returns false.
        if ( !( obj instanceof IntVector3 ) )
            return false;
        IntVector3 other = (IntVector3) obj;
        return x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        // Mixes x, y and z so that vectors equal under equals hash the same, e.g. (1,2,3) gives
        // (31+2)*31+3 = 1026.
        return ( 31 * x + y ) * 31 + z;
    }

    @Override
    public String toString() {
        // No spaces between the parts, e.g. "(1,-2,3)".
        return "(" + x + "," + y + "," + z + ")";
    }
}
