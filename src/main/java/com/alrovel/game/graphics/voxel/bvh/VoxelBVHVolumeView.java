/*
 * Base for the hierarchy's node and leaf views. Each view wraps a cache-memory accessor positioned
 * at a volume line and keeps in aabb the box it last read or wrote. A view either allocates its
 * own lines from cache memory or gets a new accessor built from another view's. seek moves the
 * view to another line, so one view object can serve many volumes. Subclasses supply the type id
 * stored in child references and the voxel, sampling, visiting and ray operations.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.alrovel.game.graphics.voxel.VoxelIntersector;
import com.alrovel.game.graphics.voxel.VoxelOp;
import com.alrovel.game.graphics.voxel.VoxelVisitor;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheVolume;

abstract class VoxelBVHVolumeView
{
    final VoxelCacheVolume accessor;
    /**
     * Only writeAabb and readAabb update this box, so after a seek it still holds the previous
     * line's box until readAabb is called.
     */
    final IntBoundingBox aabb = new IntBoundingBox();

    VoxelBVHVolumeView(VoxelCacheMemory memory, int lines, VoxelCacheFlags flags)
    {
        this.accessor = memory.allocateVolume(lines, flags);
    }

    VoxelBVHVolumeView(VoxelBVHVolumeView other)
    {
        this.accessor = new VoxelCacheVolume(other.accessor);
    }

    void seek(long region)
    {
        accessor.seek(region);
    }

    /**
     * Origin and dimensions are stored as short vectors, so components outside the short range do
     * not round-trip.
     */
    void writeAabb(IntBoundingBox aabb)
    {
        accessor.writeShortVector(aabb.orig, 1, 0);
        accessor.writeShortVector(aabb.dims, 1, 3);
        this.aabb.set(aabb);
    }

    /**
     * Callers often pass this.aabb itself, in which case the final set copies the box onto itself.
     */
    void readAabb(IntBoundingBox aabb)
    {
        accessor.readShortVector(aabb.orig, 1, 0);
        accessor.readShortVector(aabb.dims, 1, 3);

        this.aabb.set(aabb);
    }

    abstract int typeId();
    abstract void clear(VoxelCacheMemory memory);
    abstract byte set(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelCacheMemory memory);
    abstract byte get(int x, int y, int z);
    abstract byte setBit(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelCacheMemory memory);
    abstract byte getBit(int x, int y, int z);
    abstract boolean isEmpty();
    abstract void visit(VoxelVisitor visitor);
    abstract void visitNodes(VoxelBVHLeafVisitor leafVisitor);
    abstract void visitNodes(VoxelBVHNodeVisitor visitor);
    abstract boolean sample(int x, int y, int z, VoxelVisitor visitor);
    abstract void sample(IntBoundingBox aabb, VoxelVisitor visitor);
    abstract void sampleBit(IntBoundingBox aabb, VoxelVisitor visitor);
    abstract boolean intersectRay(Ray ray, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector);
}
