/*
 * Declares what a fog-of-war renderer provides: drawing one sector's areas, drawing the whole fog,
 * and testing whether a position is hidden.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelSprite2DBatch;

public interface GraphicsSceneFogOfWarComposer {
    void renderFogOfWarArea( Camera camera, VoxelSprite2DBatch batch, int sectorIndex, Array< GraphicsSceneFogOfWarArea > areaList );
    void renderFogOfWar( Camera camera, VoxelSprite2DBatch batch );
    boolean isHiddenInFogOfWar( int x, int y );
}
