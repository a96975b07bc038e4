package com.badlogic.gdx.math;

/**
 * Two-component vector of integers. Methods that change the vector return {@code this} for chaining.
 */
public class IntVector2 {

    public static final IntVector2 ZERO = new IntVector2( 0, 0 );
    public static final IntVector2 ONE = new IntVector2( 1, 1 );

    public int x;
    public int y;

    public IntVector2() {
    }

    public IntVector2( int x, int y ) {
        this.x = x;
        this.y = y;
    }

    public IntVector2( IntVector2 other ) {
        this( other.x, other.y );
    }

    public IntVector2 set( int x, int y ) {
        this.x = x;
        this.y = y;
        return this;
    }

    public IntVector2 set( IntVector2 other ) {
        return set( other.x, other.y );
    }

    /**
     * Takes x and y, drops z.
     */
    public IntVector2 set( IntVector3 other ) {
        return set( other.x, other.y );
    }

    public IntVector2 add( int x, int y ) {
        this.x += x;
        this.y += y;
        return this;
    }

    public IntVector2 add( IntVector2 other ) {
        return add( other.x, other.y );
    }

    public IntVector2 sub( int x, int y ) {
        this.x -= x;
        this.y -= y;
        return this;
    }

    public IntVector2 sub( IntVector2 other ) {
        return sub( other.x, other.y );
    }

    public IntVector2 mul( int scalar ) {
        return mul( scalar, scalar );
    }

    public IntVector2 mul( int x, int y ) {
        this.x *= x;
        this.y *= y;
        return this;
    }

    public IntVector2 mul( IntVector2 other ) {
        return mul( other.x, other.y );
    }

    /**
     * Integer division, truncating toward zero.
     */
    public IntVector2 div( int scalar ) {
        return div( scalar, scalar );
    }

    /**
     * Integer division, truncating toward zero.
     */
    public IntVector2 div( int x, int y ) {
        this.x /= x;
        this.y /= y;
        return this;
    }

    /**
     * Component-wise minimum.
     */
    public IntVector2 mins( int x, int y ) {
        this.x = Math.min( this.x, x );
        this.y = Math.min( this.y, y );
        return this;
    }

    public IntVector2 mins( IntVector2 other ) {
        return mins( other.x, other.y );
    }

    /**
     * Component-wise maximum.
     */
    public IntVector2 maxs( int x, int y ) {
        this.x = Math.max( this.x, x );
        this.y = Math.max( this.y, y );
        return this;
    }

    public IntVector2 maxs( IntVector2 other ) {
        return maxs( other.x, other.y );
    }

    /**
     * Rounds each component down to a multiple of the grid size, also for negative values: -1 snapped to 32 gives -32.
     */
    public IntVector2 snap( int gridX, int gridY ) {
        x = MathUtilsExt.floorNeg( x, gridX );
        y = MathUtilsExt.floorNeg( y, gridY );
        return this;
    }

    /**
     * True if {@code mins <= this <= maxs} on both axes, both ends inclusive.
     */
    public boolean inside( IntVector2 mins, IntVector2 maxs ) {
        return x >= mins.x && x <= maxs.x && y >= mins.y && y <= maxs.y;
    }

    public boolean isZero() {
        return x == 0 && y == 0;
    }

    /**
     * Euclidean length, truncated to an integer.
     */
    public int length() {
        return (int) Math.sqrt( x * x + y * y );
    }

    /**
     * Euclidean distance to {@code other}, truncated to an integer.
     */
    public int dist( IntVector2 other ) {
        return dist( this, other );
    }

    public static int dist( IntVector2 a, IntVector2 b ) {
        final int dx = b.x - a.x;
        final int dy = b.y - a.y;
        return (int) Math.sqrt( dx * dx + dy * dy );
    }

    public boolean equals( int x, int y ) {
        return this.x == x && this.y == y;
    }

    @Override
    public boolean equals( Object obj ) {
        if ( !( obj instanceof IntVector2 ) )
            return false;
        IntVector2 other = (IntVector2) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return 31 * x + y;
    }

    @Override
    public String toString() {
        return "(" + x + "," + y + ")";
    }
}
