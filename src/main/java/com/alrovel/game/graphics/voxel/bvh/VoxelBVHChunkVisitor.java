/*
 * Callback given a 4-voxel block origin together with the leaf's chunk table.
 */
package com.alrovel.game.graphics.voxel.bvh;

@FunctionalInterface
public interface VoxelBVHChunkVisitor {

    void visit(int x, int y, int z, VoxelChunkTableView chunkTable);

}
