/*
 * Gives each thread scratch storage for densely packed voxel color bytes: one direct buffer of
 * 256×256×256 bytes, aligned to 64. The buffer is filled from either a scene or a section view,
 * with each voxel stored at an offset relative to that source's bounding box. The last source
 * built on a thread is remembered, so rebuilding from the same object returns at once, and
 * building from the other kind of source forgets it. offset and getVoxel use the cached box's
 * dimensions, so they match only the layout of the most recent build on the same thread.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.concurrent.ThreadLocalInstance;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Memory;

import java.nio.ByteBuffer;

class VoxelCache {
    private static final IntVector3 LINEAR_VOXEL_ARRAY_SIZE = new IntVector3(256, 256, 256);

    private static final ThreadLocal<ByteBuffer> linearVoxelArray = new ThreadLocalInstance<>(() ->
            Memory.allocateDirectAligned(LINEAR_VOXEL_ARRAY_SIZE.x * LINEAR_VOXEL_ARRAY_SIZE.y * LINEAR_VOXEL_ARRAY_SIZE.z, 64L));
    private static final ThreadLocal<VoxelScene> cachedScene = new ThreadLocal<>();
    private static final ThreadLocal<VoxelSectionView> cachedSectionView = new ThreadLocal<>();

    private static final ThreadLocal<IntBoundingBox> cachedAabb = new ThreadLocalInstance<>(IntBoundingBox::new);
    private static final ThreadLocal<IntBoundingBox> tmpAabb = new ThreadLocalInstance<>(IntBoundingBox::new);

    static ByteBuffer aquireVoxelArray() {
        return linearVoxelArray.get();
    }

    static void releaseVoxelArray() {
    }

    private static void resetVoxelArray(ByteBuffer array, int capacity) {
        array.clear();
        // Only the bytes the new box will use are zeroed, capped at the buffer capacity, and bytes
        // beyond them keep earlier contents.
        Memory.memsetDirect(array, (byte)0, 0, Math.min(capacity, array.capacity()));
    }

    static void buildVoxelArray(ByteBuffer array, VoxelScene scene, VoxelSectionView.Type border) {
        // This is an identity check, so a scene changed in place after building is not refilled by
        // passing it again.
        if (cachedScene.get() == scene)
            return;

        cachedScene.set(scene);
        cachedSectionView.set(null);
        // Writes the scene's smallest box for this border type into cachedAabb, and that box fixes
        // the offset layout below.
        scene.getMinimalBoundingBox(cachedAabb.get(), tmpAabb.get(), border);
        var aabb = cachedAabb.get();
        // Example: a box of 10×4×2 gives a capacity of 80 bytes.
        int capacity = aabb.dims.x * aabb.dims.y * aabb.dims.z;
        resetVoxelArray(array, capacity);

        scene.visit(border, (x,y,z,c)-> {
            int offset = offset(x - aabb.orig.x, y - aabb.orig.y, z - aabb.orig.z);
            array.put(offset, c);
        });
    }

    static void buildVoxelArray(ByteBuffer array, VoxelSectionView view) {
        // Identity check as for scenes; the scene cache is cleared below so a later scene build
        // cannot be skipped wrongly.
        if (cachedSectionView.get() == view)
            return;

        cachedScene.set(null);
        cachedSectionView.set(view);
        cachedAabb.get().set(view.aabb);
        int capacity = view.aabb.dims.x * view.aabb.dims.y * view.aabb.dims.z;
        resetVoxelArray(array, capacity);

        view.visit((x,y,z,c)-> {
            int offset = offset(x - view.aabb.orig.x, y - view.aabb.orig.y, z - view.aabb.orig.z);
            array.put(offset, c);
        });
    }

    /**
     * The coordinates must already be relative to the box origin; the overload below subtracts the
     * origin itself.
     */
    static int getVoxel(ByteBuffer array, int x, int y, int z) {
        int offset = offset(x, y, z);
        return array.get(offset);
    }

    static int getVoxel(ByteBuffer array, IntVector3 origin, int x, int y, int z) {
        int offset = offset(x - origin.x, y - origin.y, z - origin.z);
        return array.get(offset);
    }

    static int offset(int x, int y, int z) {
        var size = cachedAabb.get().dims;
        // The layout is x-fastest: with dims 10×4×2, (3,1,1) maps to 3 + 1×10 + 1×40 = 53.
        return x + y * size.x + z * size.x*size.y;
    }

    static IntBoundingBox getAabb() {
        return cachedAabb.get();
    }
}
