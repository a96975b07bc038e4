package com.badlogic.gdx.math;

import com.badlogic.gdx.math.collision.Ray;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Map coordinates: tile to geometry and screen space and back, and the integer bounding boxes the map code culls and picks with.
 */
class IsometricBoundsTest {

    @Test
    void tileToScreenAndBack() {
        // Tile (-1, 3) at height 2 with 16x16 tiles; floorNeg maps a pixel back to its tile also left of the origin.
        IntVector3 position = new IntVector3( -1 * 16, 3 * 16, 2 );
        IntVector3 geometry = Isometric.convertToGeometryWorldPosition( new IntVector3(), position );
        assertEquals( new IntVector3( -16, 50, 2 ), geometry );
        IntVector3 back = Isometric.convertFromGeometryWorldPosition( new IntVector3(), geometry );
        assertEquals( position, back );
        assertEquals( -1, MathUtilsExt.floorNeg( back.x + 5, 16 ) / 16 );
        assertEquals( 3, MathUtilsExt.floorNeg( back.y + 15, 16 ) / 16 );

        Vector3 screen = new Vector3( geometry.x, geometry.y, geometry.z ).mul( Isometric.modelView );
        Vector3 scene = new Vector3( screen ).mul( Isometric.modelViewInverse );
        assertTrue( scene.epsilonEquals( -16f, 50f, 2f, 1e-4f ), scene.toString() );

        // Shadow space stretches y and z by sqrt(2), rounding away from zero.
        assertEquals( new IntVector3( 10, 15, -15 ), Isometric.convertToShadowWorldPosition( new IntVector3(), new IntVector3( 10, 10, -10 ) ) );
    }

    @Test
    void boundingBoxContainmentAndIntersection() {
        IntBoundingBox room = new IntBoundingBox( new IntVector3( 0, 0, 0 ), new IntVector3( 4, 4, 4 ) );
        IntBoundingBox neighbour = new IntBoundingBox( new IntVector3( 4, 0, 0 ), new IntVector3( 4, 4, 4 ) );
        assertTrue( room.contains( new IntVector3( 3, 3, 3 ) ) );
        assertFalse( room.contains( new IntVector3( 4, 0, 0 ) ) );
        assertFalse( room.intersects( neighbour ) );
        assertTrue( room.intersects( new IntBoundingBox( new IntVector3( 3, 3, 3 ), new IntVector3( 2, 2, 2 ) ) ) );

        room.extend( neighbour );
        assertEquals( new IntVector3( 8, 4, 4 ), room.dims );
        assertTrue( room.contains( neighbour ) );

        Vector3 hit = new Vector3();
        assertTrue( room.intersectRay( new Ray( new Vector3( 6, 2, 10 ), new Vector3( 0, 0, -1 ) ), hit ) );
        assertEquals( new Vector3( 6, 2, 4 ), hit );
    }
}
