/*
 * Callbacks for a hierarchy walk: node begin with box, axis and distance, node end, leaf begin
 * with box and bounds, leaf end, and chunks.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;

public interface VoxelBVHNodeVisitor
{
    void onNodeBegin(IntBoundingBox aabb, IntVector3 axis, int distance);
    void onNodeEnd();
    void onLeafBegin(IntBoundingBox aabb, IntVector3 mins, IntVector3 maxs);
    void onLeafEnd();
    void onChunk(int x, int y, int z, VoxelChunkTableView chunkView);
}
