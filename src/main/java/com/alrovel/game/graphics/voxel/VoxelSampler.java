/*
 * Callback invoked with the integer x, y, z of a voxel position.
 */
package com.alrovel.game.graphics.voxel;

@FunctionalInterface
public interface VoxelSampler {
    void sample(int x, int y, int z);
}
