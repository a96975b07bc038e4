/*
 * Checks that the voxel section lookup table returns the same index for equal pixmap regions at
 * the same position, and a different index when one region differs.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

class VoxelSectionLookupTableTest {

    /** The table keeps copies of the regions, so a lookup finds an entry only by region equality (a moved or deleted object is cut by it). */
    @Test
    void findsEntryOfSameRegionsAgain() {
        // Pixmap is backed by native code, so the libGDX natives must be loaded before one is
        // created.
        GdxNativesLoader.load();
        Pixmap pixmap = new Pixmap(4, 2, Pixmap.Format.RGBA8888);
        try {
            VoxelSectionLookupTable table = new VoxelSectionLookupTable(new IntBoundingBox(IntVector3.ZERO, new IntVector3(8, 8, 8)));
            IntVector3 position = new IntVector3(1, 2, 0);
            // The two 2x2 regions sit side by side in the 4x2 pixmap, at columns 0–1 and 2–3.
            int first = table.findOrAdd(0, new PixmapRegion(pixmap, 0, 0, 2, 2), new PixmapRegion(pixmap, 2, 0, 2, 2), false, position, false);
            assertEquals(first, table.findOrAdd(0, new PixmapRegion(pixmap, 0, 0, 2, 2), new PixmapRegion(pixmap, 2, 0, 2, 2), false, position, false));
            // Only the first region changes, to the right half, while every other argument stays
            // the same, so the new index comes from that region alone.
            assertNotEquals(first, table.findOrAdd(0, new PixmapRegion(pixmap, 2, 0, 2, 2), new PixmapRegion(pixmap, 2, 0, 2, 2), false, position, false));
        } finally {
            // Pixmap memory is native and must be disposed explicitly, which finally ensures even
            // when an assertion fails.
            pixmap.dispose();
        }
    }
}
