/*
 * Provides base storage for mesh data on the CPU: a flat float vertex array with floatsPerVertex
 * floats per vertex, position first, and a short index array. vtx and idx count the floats and
 * indices filled so far. The build methods give a builder either a byte array filled on the
 * current thread through VoxelCache, or a chunk cache built from a section view's bvh. scale and
 * getVerticesMinMax walk only the filled floats and use the first three of each vertex.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.VectorMath;
import com.alrovel.game.graphics.voxel.bvh.VoxelChunkCache;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;

import java.nio.ByteBuffer;

class VoxelMeshBase {
    protected float[] vertices;
    protected short[] indices;
    protected int vtx;
    protected int idx;
    protected int floatsPerVertex;
    protected int maxIndices;

    /**
     * Shares the other mesh's arrays instead of copying them, so writes through either object are
     * visible in both.
     */
    VoxelMeshBase(VoxelMeshBase other) {
        this.vertices = other.vertices;
        this.indices = other.indices;
        this.vtx = other.vtx;
        this.idx = other.idx;
        this.floatsPerVertex = other.floatsPerVertex;
        this.maxIndices = other.maxIndices;
    }

    protected VoxelMeshBase() {}
    protected VoxelMeshBase(int maxVertices, int floatsPerVertex, int maxTriangles) {
        this.vertices = new float[maxVertices * floatsPerVertex];
        // The array holds maxTriangles shorts, and maxIndices records that same number as the
        // index capacity.
        this.indices = new short[maxTriangles];
        this.floatsPerVertex = floatsPerVertex;
        this.maxIndices = maxTriangles;
        clear();
    }

    public boolean needsUpload() {
        // vtx counts floats, so any written vertex makes this true even when no indices were
        // added.
        return vtx > 0;
    }
    public void clear() {
        vtx = 0;
        idx = 0;
    }

    protected void build(VoxelSectionView view, MeshBuilder<VoxelSectionView> builder) {
        var array = VoxelCache.aquireVoxelArray();
        // The view's voxels are copied into this thread's buffer first, and a repeat call with the
        // same view reuses the buffer as it is.
        VoxelCache.buildVoxelArray(array, view);
        builder.build(view, array);
        VoxelCache.releaseVoxelArray();
    }

    protected void build(VoxelSectionView view, VoxelChunkCache cache, VoxelCacheFlags flags, MeshBuilder2<VoxelSectionView> builder) {
        // When cache.build returns false, the builder is not called and the mesh data is left as
        // it was.
        if (!cache.build(view.bvh, view.aabb, flags))
            return;
        builder.build(view, cache);
    }

    protected void build(VoxelScene scene, VoxelSectionView.Type border, MeshBuilder<VoxelScene> builder) {
        var array = VoxelCache.aquireVoxelArray();
        VoxelCache.buildVoxelArray(array, scene, border);
        builder.build(scene, array);
        VoxelCache.releaseVoxelArray();
    }

    protected VertexAttributeArray attributes() {
        return null;
    }

    public void scale(float scale) {
        // The number of floats to skip after each position; for example, 7 floats per vertex skips
        // 4.
        final int v_inc = floatsPerVertex - 3;
        for (int vtx = 0; vtx < this.vtx; ) {
            vertices[vtx++] *= scale;
            vertices[vtx++] *= scale;
            vertices[vtx++] *= scale;

            vtx += v_inc;
        }
    }

    public void getVerticesMinMax(Vector3 mins, Vector3 maxs) {
        // Fewer than three floats means there is no full position, so mins and maxs are left
        // unchanged.
        if (vtx < 3)
            return;

        int vtx = 0;

        final int v_inc = floatsPerVertex - 3;
        float x, y, z;

        x = vertices[vtx++];
        y = vertices[vtx++];
        z = vertices[vtx++];

        vtx += v_inc;

        // The first vertex seeds both bounds, so the loop needs no starting infinities.
        mins.set(x, y, z);
        maxs.set(x, y, z);

        while (vtx < this.vtx) {
            x = vertices[vtx++];
            y = vertices[vtx++];
            z = vertices[vtx++];

            vtx += v_inc;

            VectorMath.mins(mins, x, y, z);
            VectorMath.maxs(maxs, x, y, z);
        }
    }

    @FunctionalInterface
    protected interface MeshBuilder<T> {
        void build(T view, ByteBuffer array);
    }

    @FunctionalInterface
    protected interface MeshBuilder2<T> {
        void build(T view, VoxelChunkCache cache);
    }
}
