package com.badlogic.gdx.math;

import com.badlogic.gdx.math.collision.Ray;

/**
 * Axis Aligned Bounding Box using only integers
 */
public class IntBoundingBox {
    /**
     * Point tests treat each axis as the half-open range from orig up to but not including orig +
     * dims. dims holds extents, not a far corner.
     */
    public IntVector3 orig = new IntVector3();
    public IntVector3 dims = new IntVector3();

    /**
     * Empty object for temporary usage
     */
    public static final IntBoundingBox ZERO = new IntBoundingBox();

    /**
     * Very large bounding box that usually contains everything
     */
    public static final IntBoundingBox VERY_LARGE = new IntBoundingBox( new IntVector3( -100000, -100000, -100000 ),
            new IntVector3( 200000, 200000, 200000 ) );

    /**
     * Default empty constructor
     */
    public IntBoundingBox() {
    }

    /**
     * Constructor from origin and dimensions
     * 
     * @param orig
     * @param dims
     */
    public IntBoundingBox( IntVector3 orig, IntVector3 dims ) {
        this.orig.set( orig );
        this.dims.set( dims );
    }

    /**
     * Copy constructor
     * 
     * @param aabb
     */
    public IntBoundingBox( IntBoundingBox aabb ) {
        this( aabb.orig, aabb.dims );
    }

    /**
     * Copy the content of given bounding box
     * 
     * @param aabb
     * @return this
     */
    public IntBoundingBox set( IntBoundingBox aabb ) {
        orig.set( aabb.orig );
        dims.set( aabb.dims );
        return this;
    }

    /**
     * Extend this bounding box from a 3D point
     * 
     * @param x
     * @param y
     * @param z
     * @return this
     */
    public IntBoundingBox extend( int x, int y, int z ) {
        // The new box is the union of the current span and the point, with the point on the far
        // edge. For example, orig.x 0, dims.x 4 and x 10 give orig.x 0, dims.x 10. A default box
        // (orig 0, dims 0) always keeps the origin corner, so extending it by (5,5,5) gives orig
        // 0, dims 5.
        final int minX = Math.min( orig.x, x );
        final int minY = Math.min( orig.y, y );
        final int minZ = Math.min( orig.z, z );
        final int maxX = Math.max( orig.x + dims.x, x );
        final int maxY = Math.max( orig.y + dims.y, y );
        final int maxZ = Math.max( orig.z + dims.z, z );
        orig.set( minX, minY, minZ );
        // sub() must run after orig.set() so the far corner becomes an extent from the new
        // minimum.
        dims.set( maxX, maxY, maxZ ).sub( orig );
        return this;
    }

    /**
     * @see #extend(int, int, int)
     * @param position
     * @return this
     */
    public IntBoundingBox extend( IntVector3 position ) {
        return extend( position.x, position.y, position.z );
    }

    /**
     * Extend using only two coordinates, setting other to a fixed value
     * 
     * @param xy
     * @param z
     * @return this
     */
    public IntBoundingBox extend( IntVector2 xy, int z ) {
        return extend( xy.x, xy.y, z );
    }

    /**
     * Extend this bounding box with another bounding box
     * 
     * @param aabb
     */
    public IntBoundingBox extend( IntBoundingBox aabb ) {
        // Extends by both corners. The opposite corner is orig + dims.
        extend( aabb.orig );
        extend( aabb.orig.x + aabb.dims.x, aabb.orig.y + aabb.dims.y, aabb.orig.z + aabb.dims.z );
        return this;
    }

    /**
     * Get the bounding box area (only width and height)
     * 
     * @return area
     */
    public int area() {
        // Uses x and y only; z is ignored. This is int arithmetic, so large extents wrap around:
        // VERY_LARGE gives 200000² = 4e10, which exceeds the int range.
        return dims.x * dims.y;
    }

    /**
     * Get the bounding box volume (width, height and depth)
     * 
     * @return volume
     */
    public int volume() {
        // Also wraps on overflow. VERY_LARGE gives 200000³ = 8e15.
        return dims.x * dims.y * dims.z;
    }

    /**
     * @see #contains(int, int, int)
     * @param position
     * @return true if point lies in this bounding box
     */
    public boolean contains( IntVector3 position ) {
        return contains( position.x, position.y, position.z );
    }

    /**
     * @see #contains(int, int, int)
     * @param xy
     * @param z
     * @return true if point lies in this bounding box
     */
    public boolean contains( IntVector2 xy, int z ) {
        return contains( xy.x, xy.y, z );
    }

    /**
     * Test if a point lies in this bounding box
     * 
     * @param position
     * @return true if point lies in this bounding box
     */
    public boolean contains( Vector3 position ) {
        return contains( position.x, position.y, position.z );
    }

    /**
     * @see #contains(Vector3)
     * @param cx
     * @param cy
     * @param cz
     * @return true if {@code this} contains the given coordinates
     */
    public boolean contains( int cx, int cy, int cz ) {
        // Shifts to box-local coordinates. Lower faces are inclusive and upper faces exclusive, so
        // a point at orig + dims is outside. A zero or negative extent on any axis puts every
        // point outside.
        cx -= orig.x;
        cy -= orig.y;
        cz -= orig.z;
        return cx >= 0 && cx < dims.x && cy >= 0 && cy < dims.y && cz >= 0 && cz < dims.z;
    }

    /**
     * @see #contains(Vector3)
     * @param cx
     * @param cy
     * @param cz
     * @return true if {@code this} contains the given coordinates
     */
    public boolean contains( float cx, float cy, float cz ) {
        // Same half-open test in float. contains(Vector3) ends up here.
        cx -= orig.x;
        cy -= orig.y;
        cz -= orig.z;
        return cx >= 0 && cx < dims.x && cy >= 0 && cy < dims.y && cz >= 0 && cz < dims.z;
    }

    /**
     * Test if the given bounding box is inside {@code this} bounding box
     * 
     * @param aabb
     * @return true if {@code this} contains the given aabb
     */
    public boolean contains( IntBoundingBox aabb ) {
        // Inclusive on both ends, so an equal box, including this one, counts as contained.
        final boolean x = orig.x <= aabb.orig.x && orig.x + dims.x >= aabb.orig.x + aabb.dims.x;
        final boolean y = orig.y <= aabb.orig.y && orig.y + dims.y >= aabb.orig.y + aabb.dims.y;
        final boolean z = orig.z <= aabb.orig.z && orig.z + dims.z >= aabb.orig.z + aabb.dims.z;
        return x && y && z;
    }

    /**
     * Test if the box given by its minimum and maximum corners is inside {@code this} bounding box
     * 
     * @param mins
     * @param maxs
     * @return true if {@code this} contains the given bounding box
     */
    public boolean contains( IntVector3 mins, IntVector3 maxs ) {
        // mins and maxs are corners, not origin and extent. maxs is compared inclusively.
        final boolean x = orig.x <= mins.x && orig.x + dims.x >= maxs.x;
        final boolean y = orig.y <= mins.y && orig.y + dims.y >= maxs.y;
        final boolean z = orig.z <= mins.z && orig.z + dims.z >= maxs.z;
        return x && y && z;
    }

    /**
     * Test if {@code this} bounding box contains partially the given bounding box
     * 
     * @param mins
     * @param maxs
     * @return true if {@code this} contains the given bounding box partially
     */
    public boolean overlaps( IntVector3 mins, IntVector3 maxs ) {
        // A zero-extent box lying on this box's lower face fails intersects() but passes
        // contains(), so it still counts here.
        return intersects( mins, maxs ) || contains( mins, maxs );
    }

    /**
     * Test if {@code this} bounding box intersects the given bounding box partially
     * 
     * @param mins
     * @param maxs
     * @return true if {@code this} intersects the given bounding box partially
     */
    public boolean intersects( IntVector3 mins, IntVector3 maxs ) {
        // Comparisons are strict, so boxes that only share a face do not intersect, e.g. [0,4) and
        // [4,8) on x.
        final boolean x = orig.x < maxs.x && mins.x < orig.x + dims.x;
        final boolean y = orig.y < maxs.y && mins.y < orig.y + dims.y;
        final boolean z = orig.z < maxs.z && mins.z < orig.z + dims.z;
        return x && y && z;
    }

    /**
     * Test if {@code this} bounding box contains partially the given bounding box
     * 
     * @param aabb
     * @return true if {@code this} contains the given bounding box partially
     */
    public boolean overlaps( IntBoundingBox aabb ) {
        return intersects( aabb ) || contains( aabb );
    }

    /**
     * Test if {@code this} bounding box intersects the given bounding box partially
     * 
     * @param aabb
     * @return true if {@code this} intersects the given bounding box partially
     */
    public boolean intersects( IntBoundingBox aabb ) {
        // Strict like the corner version. Boxes that only touch on a face return false.
        final boolean x = orig.x < aabb.orig.x + aabb.dims.x && aabb.orig.x < orig.x + dims.x;
        final boolean y = orig.y < aabb.orig.y + aabb.dims.y && aabb.orig.y < orig.y + dims.y;
        final boolean z = orig.z < aabb.orig.z + aabb.dims.z && aabb.orig.z < orig.z + dims.z;
        return x && y && z;
    }

    /**
     * Test if {@code this} bounding box intersects the given rectangle (only x and y)
     * 
     * @param rectangle
     * @return true if {@code this} intersects the given bounding box partially
     */
    public boolean intersects( IntRectangle rectangle ) {
        // z is ignored, so the rectangle acts as unbounded in depth.
        final boolean x = orig.x < rectangle.orig.x + rectangle.dims.x && rectangle.orig.x < orig.x + dims.x;
        final boolean y = orig.y < rectangle.orig.y + rectangle.dims.y && rectangle.orig.y < orig.y + dims.y;
        return x && y;
    }

    /**
     * Test if an ray intersects this bounding box
     * 
     * @param ray
     * @return true if this bounding box is intersected by the given ray
     */
    public boolean intersectRay( Ray ray ) {
        // Slab test. A zero direction component gives an infinite reciprocal instead of an
        // exception, so that slab spans the whole ray when the origin lies strictly between its
        // planes.
        float divX = 1.0f / ray.direction.x;
        float divY = 1.0f / ray.direction.y;
        float divZ = 1.0f / ray.direction.z;
        float minx = ( orig.x - ray.origin.x ) * divX;
        float maxx = ( orig.x + dims.x - ray.origin.x ) * divX;
        // Swaps so min is the entry parameter even when the direction component is negative. The
        // same applies to y and z.
        if ( minx > maxx ) {
            float t = minx;
            minx = maxx;
            maxx = t;
        }
        float miny = ( orig.y - ray.origin.y ) * divY;
        float maxy = ( orig.y + dims.y - ray.origin.y ) * divY;
        if ( miny > maxy ) {
            float t = miny;
            miny = maxy;
            maxy = t;
        }
        float minz = ( orig.z - ray.origin.z ) * divZ;
        float maxz = ( orig.z + dims.z - ray.origin.z ) * divZ;
        if ( minz > maxz ) {
            float t = minz;
            minz = maxz;
            maxz = t;
        }
        // Entry is the latest slab entry and exit the earliest slab exit. A ray starting inside
        // the box still counts because only the exit must lie ahead (max >= 0).
        final float min = Math.max( Math.max( minx, miny ), minz );
        final float max = Math.min( Math.min( maxx, maxy ), maxz );
        return max >= 0 && max >= min;
    }

    /**
     * Intersect the given ray with this bounding box and return the possible intersection point relative to the given ray
     * 
     * @param ray
     * @param intersection set to possible intersection point or null if no intersection
     * @return true if this bounding box is intersected by the given ray
     */
    public boolean intersectRay( Ray ray, Vector3 intersection ) {
        // With no output vector, only the yes/no answer is computed.
        if ( intersection == null )
            return intersectRay( ray );
        // An origin inside the half-open box is itself reported as the hit point.
        if ( contains( ray.origin ) ) {
            intersection.set( ray.origin );
            return true;
        }

        boolean has = false;
        float lowest = 0f;
        float t;
        // candidate is the same object as intersection, so every face test overwrites the output.
        // The final point is rebuilt from lowest further down.
        Vector3 candidate = intersection;

        // min x
        if ( ray.origin.x <= orig.x && ray.direction.x > 0 ) {
            t = ( orig.x - ray.origin.x ) / ray.direction.x;
            if ( t >= 0 ) {
                candidate.set( ray.direction ).scl( t ).add( ray.origin );
                // The hit point must fall within the face's extent on the other two axes.
                if ( MathUtilsExt.contains( candidate.y, orig.y, orig.y + dims.y ) && MathUtilsExt.contains( candidate.z, orig.z, orig.z + dims.z ) ) {
                    has = true;
                    lowest = t;
                }
            }
        }
        // max x
        if ( ray.origin.x >= orig.x + dims.x && ray.direction.x < 0 ) {
            t = ( orig.x + dims.x - ray.origin.x ) / ray.direction.x;
            if ( t >= 0 ) {
                candidate.set( ray.direction ).scl( t ).add( ray.origin );
                if ( MathUtilsExt.contains( candidate.y, orig.y, orig.y + dims.y ) && MathUtilsExt.contains( candidate.z, orig.z, orig.z + dims.z ) ) {
                    // Keeps the nearest face: a later face replaces an earlier one only with a
                    // smaller t.
                    if ( !has || t < lowest ) {
                        has = true;
                        lowest = t;
                    }
                }
            }
        }
        // min y
        if ( ray.origin.y <= orig.y && ray.direction.y > 0 ) {
            t = ( orig.y - ray.origin.y ) / ray.direction.y;
            if ( t >= 0 ) {
                candidate.set( ray.direction ).scl( t ).add( ray.origin );
                if ( MathUtilsExt.contains( candidate.x, orig.x, orig.x + dims.x ) && MathUtilsExt.contains( candidate.z, orig.z, orig.z + dims.z ) ) {
                    if ( !has || t < lowest ) {
                        has = true;
                        lowest = t;
                    }
                }
            }
        }
        // max y
        if ( ray.origin.y >= orig.y + dims.y && ray.direction.y < 0 ) {
            t = ( orig.y + dims.y - ray.origin.y ) / ray.direction.y;
            if ( t >= 0 ) {
                candidate.set( ray.direction ).scl( t ).add( ray.origin );
                if ( MathUtilsExt.contains( candidate.x, orig.x, orig.x + dims.x ) && MathUtilsExt.contains( candidate.z, orig.z, orig.z + dims.z ) ) {
                    if ( !has || t < lowest ) {
                        has = true;
                        lowest = t;
                    }
                }
            }
        }
        // min z
        if ( ray.origin.z <= orig.z && ray.direction.z > 0 ) {
            t = ( orig.z - ray.origin.z ) / ray.direction.z;
            if ( t >= 0 ) {
                candidate.set( ray.direction ).scl( t ).add( ray.origin );
                if ( MathUtilsExt.contains( candidate.x, orig.x, orig.x + dims.x ) && MathUtilsExt.contains( candidate.y, orig.y, orig.y + dims.y ) ) {
                    if ( !has || t < lowest ) {
                        has = true;
                        lowest = t;
                    }
                }
            }
        }
        // max z
        if ( ray.origin.z >= orig.z + dims.z && ray.direction.z < 0 ) {
            t = ( orig.z + dims.z - ray.origin.z ) / ray.direction.z;
            if ( t >= 0 ) {
                candidate.set( ray.direction ).scl( t ).add( ray.origin );
                if ( MathUtilsExt.contains( candidate.x, orig.x, orig.x + dims.x ) && MathUtilsExt.contains( candidate.y, orig.y, orig.y + dims.y ) ) {
                    if ( !has || t < lowest ) {
                        has = true;
                        lowest = t;
                    }
                }
            }
        }
        if ( has ) {
            // Recomputed because the face tests left intersection holding the last candidate, not
            // the nearest one.
            intersection.set( ray.direction ).scl( lowest ).add( ray.origin );
            // Clamping keeps the point within [orig, orig + dims] on every axis even when float
            // rounding lands it slightly outside.
            intersection.x = MathUtils.clamp( intersection.x, orig.x, orig.x + dims.x );
            intersection.y = MathUtils.clamp( intersection.y, orig.y, orig.y + dims.y );
            intersection.z = MathUtils.clamp( intersection.z, orig.z, orig.z + dims.z );
        }
        return has;
    }

    /**
     * Equals method (same orig and dims)
     */
    @Override
    public boolean equals( Object obj ) {
        // instanceof already rejects null. Subclass instances with equal fields compare equal.
        if ( obj == null || !( obj instanceof IntBoundingBox ) )
            return false;
        IntBoundingBox aabb = (IntBoundingBox) obj;
        return orig.equals( aabb.orig ) && dims.equals( aabb.dims );
    }

    /**
     * Hash code consistent with equals (same orig and dims)
     */
    @Override
    public int hashCode() {
        int h = orig.x;
        h = 31 * h + orig.y;
        h = 31 * h + orig.z;
        h = 31 * h + dims.x;
        h = 31 * h + dims.y;
        h = 31 * h + dims.z;
        return h;
    }

} // class
