/*
 * Wraps a single leaf volume, stored in the shared cache memory, as the root of a voxel hierarchy
 * and forwards every edit, read, sampling and ray query to it. The constructor fixes the leaf's
 * box from the given corners and leaves its occupied bounds empty, so they grow only as nonzero
 * voxels are written. dispose hands the leaf's chunk storage to clear with the same memory.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.game.graphics.voxel.VoxelIntersector;
import com.alrovel.game.graphics.voxel.VoxelOp;
import com.alrovel.game.graphics.voxel.VoxelVisitor;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

/**
 * Represents a Voxel Bounding Volume Hierarchy that
 * supports insertion, removal and iteration of Voxels.
 *
 */
public class VoxelBVH implements Disposable {

    private final VoxelCacheMemory cacheMemory;
    private final VoxelCacheFlags voxelDataFlags;
    private final VoxelBVHLeafView leafView;
    private final VoxelBVHNodeView nodeView;
    /**
     * Root of the hierarchy; the constructor assigns the leaf view, and every public call goes
     * through this field, so replacing it redirects all edits and queries.
     */
    VoxelBVHVolumeView rootView;
    /**
     * Scratch box shared by the constructor and getMinimalBoundingBox; in the latter its dims
     * temporarily hold a leaf's max corner, not a size.
     */
    private final IntBoundingBox tmpAabb = new IntBoundingBox();
    static final int threshold = 8;

    public VoxelBVH(IntVector3 mins, IntVector3 maxs,
                    VoxelCacheMemory cacheMemory,
                    boolean binaryData)
    {
        this.cacheMemory = cacheMemory;
        this.voxelDataFlags = binaryData
            ? VoxelCacheFlags.VoxelBitData
            : VoxelCacheFlags.VoxelByteData;
        this.leafView = new VoxelBVHLeafView(cacheMemory);
        this.nodeView = new VoxelBVHNodeView(cacheMemory);
        // The fixed leaf box stores an origin and a size: mins (0,0,0) and maxs (32,32,32) give
        // orig (0,0,0) and dims (32,32,32).
        tmpAabb.orig.set(mins);
        tmpAabb.dims.set(maxs).sub(mins);
        leafView.writeAabb(tmpAabb);
        // Start with inverted bounds so the first written voxel defines them
        leafView.writeMinsMaxs(maxs, mins);
        rootView = leafView;
    }

    //
    // Setters
    //

    public byte set(
            int x, int y, int z,
            byte value, VoxelOp op, byte param)
    {
        // Edit calls pass cacheMemory so the leaf can allocate its chunk table lazily on the first
        // write.
        return rootView.set(x, y, z, value, op, param, cacheMemory);
    }

    //
    // Edit public API
    //

    public byte get(int x, int y, int z) {
        return rootView.get(x, y, z);
    }

    public byte setBit(
            int x, int y, int z,
            byte value, VoxelOp op, byte param)
    {
        return rootView.setBit(x, y, z, value, op, param, cacheMemory);
    }

    public byte getBit(int x, int y, int z) {
        return rootView.getBit(x, y, z);
    }

    public void build() {
    }

    //
    // Pool stuff
    //

    @Override
    public void dispose() {
        // Only the chunk storage is cleared; rootView itself stays assigned.
        rootView.clear(cacheMemory);
    }

    public boolean isEmpty() {
        return rootView.isEmpty();
    }

    //
    // Read public API
    //

    public boolean intersectRay(Ray ray, IntBoundingBox aabb,
                                Vector3 intersection,
                                VoxelIntersector intersector)
    {
        return rootView.intersectRay(ray, aabb, intersection, intersector);
    }

    public void visit(VoxelVisitor visitor) {
        rootView.visit(visitor);
    }

    public void visitNodes(VoxelBVHNodeVisitor visitor) {
        rootView.visitNodes(visitor);
    }

    public void sample(int x, int y, int z,
                        VoxelVisitor visitor)
    {
        rootView.sample(x, y, z, visitor);
    }

    public void sample(IntBoundingBox aabb, VoxelVisitor visitor)  {
        rootView.sample(aabb, visitor);
    }

    void sampleBit(IntBoundingBox aabb, VoxelVisitor visitor)  {
        rootView.sampleBit(aabb, visitor);
    }

    //
    // Other stuff
    //

    /**
     * Returns the minimal bounding box holding all the
     * voxels of the BVH.
     */
    public IntBoundingBox getMinimalBoundingBox(IntBoundingBox aabb) {
        // Zero dims mark that no leaf has been taken yet, so the first non-empty leaf sets the box
        // outright and later ones extend it; if every leaf is empty the caller's orig is left
        // untouched and dims stay zero.
        aabb.dims.set(IntVector3.ZERO);
        rootView.visitNodes(leaf -> {
            if (leaf.isEmpty()) return;
            // tmpAabb.dims receives the occupied max corner here, hence the subtraction below to
            // turn it into a size; mins (4,0,0) and maxs (12,8,4) give dims (8,8,4).
            leaf.readMinsMaxs(tmpAabb.orig, tmpAabb.dims);
            if (aabb.dims.lengthSquared() == 0) {
                aabb.orig.set(tmpAabb.orig);
                aabb.dims.set(tmpAabb.dims).sub(tmpAabb.orig);
            } else {
                // Both corners are passed so the box grows to cover the leaf's whole occupied
                // range.
                aabb.extend(tmpAabb.orig);
                aabb.extend(tmpAabb.dims);
            }
        });
        return aabb;
    }
}
