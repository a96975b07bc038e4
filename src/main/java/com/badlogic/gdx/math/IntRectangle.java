package com.badlogic.gdx.math;

/**
 * Rectangle (aligned) with integers and helper operations
 */
public class IntRectangle {
    /**
     * Integer cells. extend() treats a point as a 1×1 cell, and contains() is half-open, so dims
     * counts cells.
     */
    public IntVector2 orig = new IntVector2();
    public IntVector2 dims = new IntVector2();

    /**
     * Empty object for temporary usage
     */
    public static final IntRectangle ZERO = new IntRectangle();

    /**
     * Empty constructor
     */
    public IntRectangle() {
    }

    /**
     * Constructor from origin and dimensions
     * 
     * @param orig
     * @param dims
     */
    public IntRectangle( IntVector2 orig, IntVector2 dims ) {
        this( orig.x, orig.y, dims.x, dims.y );
    }

    /**
     * Constructor from origin coordinates and size
     * 
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public IntRectangle( int x, int y, int width, int height ) {
        orig.set( x, y );
        dims.set( width, height );
    }

    /**
     * Copy constructor
     * 
     * @param other
     */
    public IntRectangle( IntRectangle other ) {
        orig.set( other.orig );
        dims.set( other.dims );
    }

    /**
     * Extend bounds to add a 2D point
     * 
     * @param x
     * @param y
     */
    public IntRectangle extend( int x, int y ) {
        final int minX = Math.min( orig.x, x );
        final int minY = Math.min( orig.y, y );
        // The +1 makes the point's own cell part of the span. Extending a default rectangle
        // (0,0,0,0) by (3,2) gives orig (0,0), dims (4,3), because the origin stays included.
        final int maxX = Math.max( orig.x + dims.x, x + 1 );
        final int maxY = Math.max( orig.y + dims.y, y + 1 );
        orig.set( minX, minY );
        dims.set( maxX, maxY ).sub( orig );
        return this;
    }

    /**
     * Extend bounds to add a 2D point
     * 
     * @param position
     */
    public IntRectangle extend( IntVector2 position ) {
        return extend( position.x, position.y );
    }

    /**
     * Extend bounds to add a rectangle
     * 
     * @param rectangle
     */
    public IntRectangle extend( IntRectangle rectangle ) {
        // Union by corners: the smallest rectangle covering both.
        final int minX = Math.min( orig.x, rectangle.orig.x );
        final int minY = Math.min( orig.y, rectangle.orig.y );
        final int maxX = Math.max( orig.x + dims.x, rectangle.orig.x + rectangle.dims.x );
        final int maxY = Math.max( orig.y + dims.y, rectangle.orig.y + rectangle.dims.y );
        orig.set( minX, minY );
        dims.set( maxX, maxY ).sub( orig );
        return this;
    }

    public IntRectangle set( IntRectangle rectangle ) {
        return set( rectangle.orig, rectangle.dims );
    }

    /**
     * Set {@code this} rect to the origin given in {@code orig} and the dimension given in {@code dims}
     * 
     * @param orig
     * @param dims
     * @return {@code this}
     */
    public IntRectangle set( IntVector2 orig, IntVector2 dims ) {
        this.orig.set( orig );
        this.dims.set( dims );
        return this;
    }

    /**
     * Set {@code this} rect to fit between two points with given coordinates
     * 
     * @param x0
     * @param y0
     * @param x1
     * @param y1
     * @return {@code this}
     */
    public IntRectangle set( int x0, int y0, int x1, int y1 ) {
        // Both points are inclusive corners in any order. (5,1) and (2,3) give orig (2,1), dims
        // (4,3).
        orig.set( Math.min( x0, x1 ), Math.min( y0, y1 ) );
        dims.set( Math.abs( x1 - x0 ) + 1, Math.abs( y1 - y0 ) + 1 );
        return this;
    }

    /**
     * Guarantee that the rectangle is positively aligned
     */
    public void align() {
        // Flips a negative extent without moving the covered span. orig 10, dims -4 becomes orig
        // 6, dims 4.
        if ( dims.x < 0 ) {
            orig.x += dims.x;
            dims.x = -dims.x;
        }
        if ( dims.y < 0 ) {
            orig.y += dims.y;
            dims.y = -dims.y;
        }
    }

    /**
     * Get the rectangle area
     * 
     * @return area
     */
    public int area() {
        return dims.x * dims.y;
    }

    /**
     * Get the square of the distance from a point. Returns 0 if inside the rectangle
     * 
     * @param x
     * @param y
     */
    public int distanceSquared( int x, int y ) {
        if ( contains( x, y ) )
            return 0;
        // Example: orig (0,0), dims (4,4), point (6,-2) gives x 6-4+1 = 3 and y 2, so the result
        // is 13. Distance is measured to the last cell, at index dims - 1.
        x -= orig.x;
        y -= orig.y;
        // a coordinate within the rectangle's span contributes no distance
        x = ( x < 0 ? -x : Math.max( 0, x - dims.x + 1 ) );
        y = ( y < 0 ? -y : Math.max( 0, y - dims.y + 1 ) );
        return x * x + y * y;
    }

    /**
     * Limit the rectangle bounds inside to another rectangle
     * 
     * @param other
     */
    public IntRectangle limit( IntRectangle other ) {
        // Low edges are trimmed first and move orig. High edges are then trimmed against the
        // updated origin. Example: orig.x 0, dims.x 10 limited by orig.x 3, dims.x 4 gives orig.x
        // 3, dims.x 4. Disjoint rectangles leave a zero or negative extent, e.g. orig.x 0, dims.x
        // 2 against orig.x 5 gives dims.x -3.
        if ( orig.x < other.orig.x ) {
            dims.x -= other.orig.x - orig.x;
            orig.x = other.orig.x;
        }
        if ( orig.x + dims.x > other.orig.x + other.dims.x ) {
            dims.x -= orig.x + dims.x - ( other.orig.x + other.dims.x );
        }
        if ( orig.y < other.orig.y ) {
            dims.y -= other.orig.y - orig.y;
            orig.y = other.orig.y;
        }
        if ( orig.y + dims.y > other.orig.y + other.dims.y ) {
            dims.y -= orig.y + dims.y - ( other.orig.y + other.dims.y );
        }
        return this;
    }

    /**
     * Test if a point lies inside the rectangle
     * 
     * @param position
     * @return true if point is inside the rectangle
     */
    public boolean contains( IntVector2 position ) {
        return this.contains( position.x, position.y );
    }

    /**
     * Test if a point lies inside the rectangle
     * 
     * @param x
     * @param y
     * @return true if point is inside the rectangle
     */
    public boolean contains( int x, int y ) {
        x -= orig.x;
        y -= orig.y;
        return x >= 0 && x < dims.x && y >= 0 && y < dims.y;
    }

    /**
     * Test if a rectangle is inside this rectangle
     * 
     * @param other
     * @return true if the rectangle is inside
     */
    public boolean contains( IntRectangle other ) {
        // Far edges may coincide, so a rectangle sharing this one's right or top edge,
        // including an equal rectangle, is contained.
        return other.orig.x >= orig.x && other.orig.x + other.dims.x <= orig.x + dims.x && other.orig.y >= orig.y && other.orig.y + other.dims.y <= orig.y + dims.y;
    }

    /**
     * Test if another rectangle overlaps this rectangle
     * 
     * @param other
     * @return true if they overlaps
     */
    public boolean overlaps( IntRectangle other ) {
        // Strict comparisons: rectangles that only share an edge do not overlap.
        return orig.x < other.orig.x + other.dims.x && orig.x + dims.x > other.orig.x && orig.y < other.orig.y + other.dims.y && orig.y + dims.y > other.orig.y;
    }

    /**
     * Subdivide a rectangle by x and y and then extract the four parts in an out array (order is: origin, right, up, upright)
     * 
     * @param out
     * @param x
     * @param y
     */
    public void subdivide( IntRectangle[] out, int x, int y ) {
        // x and y are offsets from orig, not absolute coordinates. out must already hold four
        // rectangles, which are overwritten in place. Example: orig (0,0), dims (10,6), x 4, y 2
        // gives out[1] orig (4,0) dims (6,2) and out[3] orig (4,2) dims (6,4).
        out[0].orig.set( orig.x, orig.y );
        out[0].dims.set( x, y );
        out[1].orig.set( orig.x + x, orig.y );
        out[1].dims.set( dims.x - x, y );
        out[2].orig.set( orig.x, orig.y + y );
        out[2].dims.set( x, dims.y - y );
        out[3].orig.set( orig.x + x, orig.y + y );
        out[3].dims.set( dims.x - x, dims.y - y );
    }

    /**
     * Make the rect square by the X coordinate. This operation takes care of the value of p1 and p2
     * 
     * @param p1
     * @param p2
     */
    public void makeSquareByWidth( IntVector2 p1, IntVector2 p2 ) {
        // p1 and p2 only choose which edge stays put. When p2 is below p1, the top edge is kept
        // and orig moves down. orig.y 10 with dims (6,2) becomes orig.y 6, dims.y 6, and the top
        // stays at 12.
        if ( p2.y < p1.y )
            orig.y -= dims.x - dims.y;
        dims.y = dims.x;
    }

    /**
     * Make the rect square by the Y coordinate. This operation takes care of the value of p1 and p2
     * 
     * @param p1
     * @param p2
     */
    public void makeSquareByHeight( IntVector2 p1, IntVector2 p2 ) {
        // Same rule on x: when p2 is left of p1, the right edge is kept and orig moves left.
        if ( p2.x < p1.x )
            orig.x -= dims.y - dims.x;
        dims.x = dims.y;
    }

    /**
     * Get mid x of this rectangle (truncated if odd)
     */
    public int getMidX() {
        // Integer division truncates toward zero. dims.x 5 adds 2, and dims.x -5 adds -2.
        return orig.x + dims.x / 2;
    }

    /**
     * Get mid y of this rectangle (truncated if odd)
     */
    public int getMidY() {
        return orig.y + dims.y / 2;
    }

    /**
     * Equals method (same orig and dims)
     */
    @Override
    public boolean equals( Object obj ) {
        if ( obj == null || !( obj instanceof IntRectangle ) )
            return false;
        IntRectangle r = (IntRectangle) obj;
        return orig.equals( r.orig ) && dims.equals( r.dims );
    }

    @Override
    public int hashCode() {
        return 31 * orig.hashCode() + dims.hashCode();
    }

    @Override
    public String toString() {
        return "[" + orig + ", " + dims + "]";
    }

} // end class
