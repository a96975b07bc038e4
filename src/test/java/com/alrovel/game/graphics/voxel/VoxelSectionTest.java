package com.alrovel.game.graphics.voxel;

import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.GdxNativesLoader;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertTrue;

class VoxelSectionTest {

    /** A wall of 10 tiles (0..160) runs through the whole z range of the section at z 64..128. */
    @Test
    void aWallTallerThanTheSectionIntersectsIt() {
        GdxNativesLoader.load();
        VoxelSection section = new VoxelSection(0, 0, 64, new VoxelCacheMemory(1024 * 1024, true),
                null, null, null, null, null, 0);
        assertTrue(section.intersectsWall(new IntVector2(1, 1), 10));
    }
}
