/*
 * Interface that supplies a count of entries, selects one by index, and returns a decal and a
 * decal instance.
 */
package com.alrovel.game.graphics.voxel;

public interface VoxelDecalBatchSupplier {
    public int getSize();
    public void fetchIndex(int index);
    public VoxelDecal getDecal();
    public VoxelDecalInstance getInstance();
}
