/*
 * Stores one leaf of the voxel hierarchy: a fixed box plus occupied min and max corners kept in
 * cache memory, and a lazily created chunk table that holds the voxels in 4x4x4 blocks. Writes go
 * to the chunk table and, for nonzero values, widen the occupied corners around the written voxel.
 * Visits and ray tests walk only the blocks between those corners, while point and box sampling
 * are limited by the fixed box. Before the first write there is no chunk table: reads return zero
 * or false, isEmpty returns true and visits do nothing.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.alrovel.game.graphics.voxel.VoxelIntersector;
import com.alrovel.game.graphics.voxel.VoxelOp;
import com.alrovel.game.graphics.voxel.VoxelVisitor;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

class VoxelBVHLeafView extends VoxelBVHVolumeView {

    /**
     * Kept so the chunk table can be allocated on the first write, which may happen long after
     * construction.
     */
    private final VoxelCacheMemory memory;
    /**
     * Null until the first set or setBit call; every read checks for null before use.
     */
    private VoxelChunkTableView chunkTableView;
    /**
     * Scratch corners overwritten by each read of the occupied bounds and by expand, so their
     * contents last only until the next such call.
     */
    private final IntVector3 tmpMins = new IntVector3();
    private final IntVector3 tmpMaxs = new IntVector3();

    VoxelBVHLeafView(VoxelCacheMemory memory) {
        super(memory, 1, VoxelCacheFlags.VoxelLeafVolumeData);
        this.memory = memory;
    }

    VoxelBVHLeafView(VoxelBVHVolumeView other, VoxelCacheMemory memory) {
        super(other);
        this.memory = memory;
    }

    void writeMinsMaxs(IntVector3 mins, IntVector3 maxs) {
        accessor.writeShortVector(mins, 2, 2);
        accessor.writeShortVector(maxs, 3, 1);
    }

    void readMinsMaxs(IntVector3 mins, IntVector3 maxs) {
        accessor.readShortVector(mins, 2, 2);
        accessor.readShortVector(maxs, 3, 1);
    }

    /**
     * Creates the table once, with one slot per 4-voxel step on each axis of the fixed box: dims
     * (32,16,8) give 8*4*2 = 64 chunks. Later calls return at once, so the fixed box must already
     * be written before the first edit.
     */
    private void setupChunkTable() {
        if (chunkTableView != null) return;
        int x = aabb.dims.x >> 2;
        int y = aabb.dims.y >> 2;
        int z = aabb.dims.z >> 2;
        int numChunks = x * y * z;
        chunkTableView = new VoxelChunkTableView(memory, numChunks);
        chunkTableView.writeAabb(aabb);
    }

    @Override int typeId() { return 1; }

    //
    // Pool Stuff
    //

    @Override
    void clear(VoxelCacheMemory memory) {
        if (chunkTableView != null) {
            chunkTableView.clear(memory);
        }
    }

    //
    // Edit
    //

    @Override
    byte set(int x, int y, int z, byte value,
             VoxelOp op, byte param,
             VoxelCacheMemory memory)
    {
        setupChunkTable();
        byte replaced = chunkTableView.set(x, y, z, value, op, param, memory);
        // Only nonzero values widen the occupied bounds; writing zero never shrinks them, so
        // visits keep walking blocks that may now be empty.
        if (value != 0) expand(x, y, z);
        return replaced;
    }

    byte set(int x, int y, int z,
             int offset, byte value,
             VoxelCacheMemory memory)
    {
        setupChunkTable();
        // This offset-based write does not call expand, so voxels written this way are outside
        // visit and ray loops unless the occupied bounds already reach their block.
        return chunkTableView.set(x, y, z, offset, value, memory);
    }

    @Override
    byte get(int x, int y, int z) {
        return chunkTableView != null
            ? chunkTableView.get(x, y, z)
            : 0;
    }

    @Override
    byte setBit(int x, int y, int z, byte value, VoxelOp op, byte param,
                VoxelCacheMemory memory)
    {
        setupChunkTable();
        byte replaced = chunkTableView.setBit(x, y, z, value, op, param, memory);
        if (value != 0) expand(x, y, z);
        return replaced;
    }

    byte setBit(int x, int y, int z, int offset, byte value,
                VoxelCacheMemory memory)
    {
        setupChunkTable();
        return chunkTableView.setBit(x, y, z, offset, value, memory);
    }

    @Override
    byte getBit(int x, int y, int z) {
        return chunkTableView != null
            ? chunkTableView.getBit(x, y, z)
            : 0;
    }

    //
    // Read
    //

    @Override
    boolean isEmpty() {
        // A leaf that has a table but only ever received zeros defers to the table's own emptiness
        // check.
        return chunkTableView == null || chunkTableView.isEmpty();
    }

    @Override
    void visit(VoxelVisitor visitor) {
        if (chunkTableView == null) return;
        // Steps by 4 from the occupied min to the exclusive max, handing each block origin to the
        // table; with the inverted initial bounds and no nonzero write yet, the loops do not run.
        readMinsMaxs(tmpMins, tmpMaxs);
        for (int z = tmpMins.z; z < tmpMaxs.z; z += 4) {
            for (int y = tmpMins.y; y < tmpMaxs.y; y += 4) {
                for (int x = tmpMins.x; x < tmpMaxs.x; x += 4) {
                    chunkTableView.visit(x, y, z, visitor);
                }
            }
        }
    }

    private void visit(VoxelBVHChunkVisitor visitor) {
        if (chunkTableView == null) return;
        readMinsMaxs(tmpMins, tmpMaxs);
        for (int z = tmpMins.z; z < tmpMaxs.z; z += 4) {
            for (int y = tmpMins.y; y < tmpMaxs.y; y += 4) {
                for (int x = tmpMins.x; x < tmpMaxs.x; x += 4) {
                    visitor.visit(x, y, z, chunkTableView);
                }
            }
        }
    }

    @Override
    void visitNodes(VoxelBVHLeafVisitor leafVisitor) {
        if (chunkTableView == null) return;
        // Reports the leaf whenever a table exists, even if it holds no nonzero voxel, so visitors
        // filter with isEmpty as needed.
        leafVisitor.visit(this);
    }

    @Override
    void visitNodes(VoxelBVHNodeVisitor visitor) {
        if (chunkTableView == null) return;
        readMinsMaxs(tmpMins, tmpMaxs);
        // tmpMins and tmpMaxs passed here are this view's scratch fields and are read again by the
        // chunk loop, so a visitor should copy them rather than keep them.
        visitor.onLeafBegin(aabb, tmpMins, tmpMaxs);
        visit(visitor::onChunk);
        visitor.onLeafEnd();
    }

    @Override
    boolean sample(int x, int y, int z, VoxelVisitor visitor) {
        if (chunkTableView == null) return false;
        // The fixed box, not the occupied bounds, decides whether the point belongs to this leaf.
        if (!aabb.contains(x, y, z)) return false;
        return chunkTableView.sample(x, y, z, visitor);
    }

    @Override
    void sample(IntBoundingBox aabb, VoxelVisitor visitor) {
        if (chunkTableView == null) return;
        if (!this.aabb.intersects(aabb)) return;
        // Clips the query to its overlap with the fixed box, per axis from the larger origin to
        // the smaller end, exclusive: fixed orig 0 dims 16 and query orig 12 dims 8 give x from 12
        // to 16.
        int
            minX = Math.max(this.aabb.orig.x, aabb.orig.x),
            maxX = Math.min(this.aabb.orig.x + this.aabb.dims.x, aabb.orig.x + aabb.dims.x),
            minY = Math.max(this.aabb.orig.y, aabb.orig.y),
            maxY = Math.min(this.aabb.orig.y + this.aabb.dims.y, aabb.orig.y + aabb.dims.y),
            minZ = Math.max(this.aabb.orig.z, aabb.orig.z),
            maxZ = Math.min(this.aabb.orig.z + this.aabb.dims.z, aabb.orig.z + aabb.dims.z);
        for (int z = minZ; z < maxZ; ++z) {
            for (int y = minY; y < maxY; ++y) {
                for (int x = minX; x < maxX; ++x) {
                    chunkTableView.sample(x, y, z, visitor);
                }
            }
        }
    }

    @Override
    void sampleBit(IntBoundingBox aabb, VoxelVisitor visitor) {
        if (chunkTableView == null) return;
        if (!this.aabb.intersects(aabb)) return;
        int
            minX = Math.max(this.aabb.orig.x, aabb.orig.x),
            maxX = Math.min(this.aabb.orig.x + this.aabb.dims.x, aabb.orig.x + aabb.dims.x),
            minY = Math.max(this.aabb.orig.y, aabb.orig.y),
            maxY = Math.min(this.aabb.orig.y + this.aabb.dims.y, aabb.orig.y + aabb.dims.y),
            minZ = Math.max(this.aabb.orig.z, aabb.orig.z),
            maxZ = Math.min(this.aabb.orig.z + this.aabb.dims.z, aabb.orig.z + aabb.dims.z);
        // Walks the clipped range in 4-voxel steps and reads one 64-bit mask per block.
        for (int z = minZ; z < maxZ; z += 4) {
            for (int y = minY; y < maxY; y += 4) {
                for (int x = minX; x < maxX; x += 4) {
                    long mask = chunkTableView.getBits(x, y, z);
                    for (int zz = 0; zz < 4; ++zz) {
                        for (int yy = 0; yy < 4; ++yy) {
                            for (int xx = 0; xx < 4; ++xx) {
                                // Bit index runs x fastest, then y, then z: xx=1, yy=2, zz=3 gives
                                // 1 + 8 + 48 = 57; all 64 voxels of the block starting at (x, y,
                                // z) are reported, including any past the clipped maxima.
                                int bit = xx + (yy * 4) + (zz * 4 * 4);
                                byte value = (byte) ((mask >>> bit) & 1);
                                visitor.visit(x + xx, y + yy, z + zz, value);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    boolean intersectRay(Ray ray, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector) {
        if (chunkTableView == null) return false;
        boolean hit = false;
        // The caller's aabb is scratch: first set to the occupied bounds for an early reject, then
        // to each 4-cube in turn, so on return it holds the last block tested.
        readMinsMaxs(tmpMins, tmpMaxs);
        aabb.orig.set(tmpMins);
        aabb.dims.set(tmpMaxs).sub(tmpMins);
        if (!aabb.intersectRay(ray)) return false;
        for (int z = tmpMins.z; z < tmpMaxs.z; z += 4) {
            for (int y = tmpMins.y; y < tmpMaxs.y; y += 4) {
                for (int x = tmpMins.x; x < tmpMaxs.x; x += 4) {
                    aabb.orig.set(x, y, z);
                    aabb.dims.set(4, 4, 4);
                    if (aabb.intersectRay(ray)) {
                        // The chunk call comes before || hit so every block the ray crosses is
                        // tested instead of stopping after the first hit.
                        hit = chunkTableView.intersectRay(ray, x, y, z, aabb, intersection, intersector) || hit;
                    }
                }
            }
        }
        return hit;
    }

    private void expand(int x, int y, int z) {
        // Write coordinates must lie inside the fixed box; otherwise this throws, after set or
        // setBit has already called the chunk table.
        if (!aabb.contains(x, y, z)) {
            throw new RuntimeException();
        }
        readMinsMaxs(tmpMins, tmpMaxs);
        // The stored corners are widened to include the voxel and then snapped to 4; the max is
        // exclusive, so a voxel at x=5 contributes 6, which becomes 9 after adding 3 and is then
        // snapped like the min.
        tmpMins.mins(x, y, z);
        tmpMins.snap(4);
        tmpMaxs.maxs(x + 1, y + 1, z + 1);
        tmpMaxs.add(3, 3, 3).snap(4);
        writeMinsMaxs(tmpMins, tmpMaxs);
    }
}
