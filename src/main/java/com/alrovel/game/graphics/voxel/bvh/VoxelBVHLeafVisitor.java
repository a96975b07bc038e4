/*
 * Callback the leaf view calls with itself when it has a chunk table.
 */
package com.alrovel.game.graphics.voxel.bvh;

@FunctionalInterface
public interface VoxelBVHLeafVisitor {
    void visit(VoxelBVHLeafView leaf);
}
