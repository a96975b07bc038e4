/*
 * Maps a voxel's x, y position and byte value to a result.
 */
package com.alrovel.game.graphics.voxel;

@FunctionalInterface
public interface VoxelValueMapper<T> {
    T map(int x, int y, byte value);
}
