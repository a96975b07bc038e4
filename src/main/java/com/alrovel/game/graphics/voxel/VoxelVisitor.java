/*
 * Callback receiving one voxel's x, y, z coordinates and byte value.
 */
package com.alrovel.game.graphics.voxel;

@FunctionalInterface
public interface VoxelVisitor {
    void visit(int x, int y, int z, byte value);
}
