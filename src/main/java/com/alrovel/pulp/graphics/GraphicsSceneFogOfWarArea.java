/*
 * Holds a copy of an area's bounds and two adjacent-sector slots, each starting at -1.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.math.IntRectangle;

public class GraphicsSceneFogOfWarArea {
    public final IntRectangle bounds;
    public final int[] adjacentSectors = new int[] { -1, -1 };

    GraphicsSceneFogOfWarArea( IntRectangle bounds ) {
        this.bounds = new IntRectangle( bounds );
    }
}
