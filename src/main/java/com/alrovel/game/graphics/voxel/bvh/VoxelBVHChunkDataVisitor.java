/*
 * Callback interface that receives an integer offset and a byte voxel value.
 */
package com.alrovel.game.graphics.voxel.bvh;

public interface VoxelBVHChunkDataVisitor {

    void visit(int offset, byte value);

}
