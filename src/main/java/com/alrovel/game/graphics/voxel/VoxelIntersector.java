/*
 * Callback that receives a voxel's integer coordinates, its color byte and the hit point.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.math.Vector3;

@FunctionalInterface
public interface VoxelIntersector {
    void intersect(int x, int y, int z, byte color, Vector3 hitPoint);
}
