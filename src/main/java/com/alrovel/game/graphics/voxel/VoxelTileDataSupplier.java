/*
 * Per-cell tile queries: a bounding-box test, a per-level prepare step, and height, normal-y and
 * wall flags.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.math.IntBoundingBox;

public interface VoxelTileDataSupplier {
    boolean test(IntBoundingBox aabb);
    void prepare(int level);
    int getHeight(int x, int y);
    int getNormalY(int x, int y);
    boolean isSouthernWall(int x, int y);
    boolean isInnerWall(int x, int y);
}
