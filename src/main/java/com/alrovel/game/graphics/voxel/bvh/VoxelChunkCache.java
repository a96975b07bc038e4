/*
 * Copies a box-shaped region of a voxel BVH into a flat byte array, so voxels can be read by world
 * coordinate without walking the tree. build records the BVH, the box and the storage mode, clears
 * and fills the array by sampling the BVH, then stores the tree's minimal bounding box. getVoxel
 * or getVoxelBit must match the mode used in the last build. Voxels are laid out x fastest, then
 * y, then z, relative to the box origin.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;

public class VoxelChunkCache implements VoxelBVHNodeVisitor {
    private VoxelBVH cachedBvh;
    private final IntBoundingBox cachedAabb = new IntBoundingBox();
    private final IntBoundingBox minimalAabb = new IntBoundingBox();
    private final byte[] cacheData;
    private VoxelCacheFlags flags;

    /**
     * The array holds one byte per voxel of linearSize. In bit mode only the first eighth of it is
     * used, and any box passed to build must fit within this size.
     */
    public VoxelChunkCache(IntVector3 linearSize) {
        cacheData = new byte[linearSize.x * linearSize.y * linearSize.z];
    }

    public boolean build(VoxelBVH bvh, IntBoundingBox aabb, VoxelCacheFlags flags) {
        cachedBvh = bvh;
        cachedAabb.set(aabb);
        this.flags = flags;

        clearCache();
        fillCache();
        bvh.getMinimalBoundingBox(minimalAabb);
        return true;
    }

    private void clearCache() {
        if (flags == VoxelCacheFlags.VoxelBitData) {
            // Only bit mode is cleared, because the bit writer merges each voxel into a byte that
            // also holds seven other voxels' bits. Byte mode overwrites each sampled entry
            // directly.
            int linearSize = cachedAabb.dims.x * cachedAabb.dims.y * cachedAabb.dims.z / 8;
            for (int i=0; i<linearSize; i++) {
                cacheData[i] = 0;
            }
        }
    }

    private void fillCache() {
        if (flags == VoxelCacheFlags.VoxelBitData) {
            cachedBvh.sampleBit(cachedAabb, (x, y, z, value) -> {
                int offset = getOffset(x, y, z);
                // A voxel at linear offset 13 lands in byte 1, bit 5. The read, mask and OR
                // sequence keeps the other seven bits of that byte.
                int shift = offset % 8;
                int bitFilter = 1 << shift;
                int cacheInt = (int)cacheData[offset / 8];
                cacheInt = (cacheInt & ~bitFilter) | (value << shift);
                cacheData[offset/8] = (byte)(cacheInt);
            });
        } else {
            cachedBvh.sample(cachedAabb, (x, y, z, value) -> {
                int offset = getOffset(x, y, z);
                cacheData[offset] = value;
            });
        }
    }

    public IntBoundingBox getCacheAabb() {
        return new IntBoundingBox(cachedAabb);
    }

    public IntBoundingBox getUsedCacheAabb() {
        return new IntBoundingBox(minimalAabb);
    }

    public int getVoxel(int x, int y, int z) {
        int offset = getOffset(x, y, z);
        return cacheData[offset];
    }

    public int getVoxelBit(int x, int y, int z) {
        int offset = getOffset(x, y, z);
        int shift = offset % 8;
        int bitFilter = 1 << shift;
        int cacheInt = (int)cacheData[offset/8] & bitFilter;
        return cacheInt >>> shift; // since bitFilter to 1 bit, makes 0 or 1
    }

    /**
     * For origin (0,0,0), dims (4,4,4) and voxel (1,2,3), the index is 1 + 2*4 + 3*16 = 57. There
     * is no bounds check, so coordinates outside the cached box give a wrong index or one past the
     * array.
     */
    private int getOffset(int x, int y, int z) {
        x -= cachedAabb.orig.x;
        y -= cachedAabb.orig.y;
        z -= cachedAabb.orig.z;
        return x + y * cachedAabb.dims.x + z * cachedAabb.dims.x * cachedAabb.dims.y;
    }

    // Visitor callbacks
    @Override
    public void onNodeBegin(IntBoundingBox aabb, IntVector3 axis, int distance) { }
    @Override
    public void onNodeEnd() { }
    @Override
    public void onLeafBegin(IntBoundingBox aabb, IntVector3 mins, IntVector3 maxs) { }
    @Override
    public void onLeafEnd() { }
    @Override
    public void onChunk(int x, int y, int z, VoxelChunkTableView chunkView) { }

}
