/*
 * Builds top-surface geometry for one voxel section. It finds the highest solid voxel in each
 * column of the section's default view and feeds these to the topology grid. Each merged rectangle
 * the grid returns becomes one quad, either flat or rising one unit per row. Each vertex is seven
 * floats: position, normal and packed color.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.glutils.VertexAttributeArray;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.NumberUtils;
import com.alrovel.game.graphics.voxel.bvh.VoxelChunkCache;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;

class VoxelSpriteTopologyMesh extends VoxelMeshBase {
    /**
     * Worst case is one quad per grid cell, each with 4 vertices and 6 indices.
     */
    private static final int MAX_VERTICES = VoxelSection.SIZE.x * VoxelSection.SIZE.y * 4;
    private static final int MAX_INDICES = VoxelSection.SIZE.x * VoxelSection.SIZE.y * 6;
    private static final int VERTEX_NUM_FLOATS = 7;

    private VoxelSpriteTopologyGrid grid;

    VoxelSpriteTopologyMesh() {
        super(MAX_VERTICES, VERTEX_NUM_FLOATS, MAX_INDICES);
        grid = new VoxelSpriteTopologyGrid();
    }

    void build(VoxelSection section, VoxelChunkCache cache, VoxelValueMapper<VoxelSectionLookupSample> colorMapper) {
        grid.reset();
        build(section.views[VoxelSectionView.Type.Default.ordinal()], cache, VoxelCacheFlags.VoxelByteData, (view, c) -> {
            IntBoundingBox cacheAabb = c.getUsedCacheAabb();
            // The bounds are half-open, running from orig up to orig + dims.
            int x0 = cacheAabb.orig.x, x1 = cacheAabb.dims.x + x0;
            int y0 = cacheAabb.orig.y, y1 = cacheAabb.dims.y + y0;
            int z0 = cacheAabb.orig.z, z1 = cacheAabb.dims.z + z0;
            for (int y = y0; y < y1; y++) {
                for (int x = x0; x < x1; x++) {
                    // Scans each column downward from the top, so the first non-zero voxel found
                    // is the highest one.
                    for (int z = z1 - 1; z >= z0; z--) {
                        int v = c.getVoxel(x, y, z);
                        if (v != 0) {
                            VoxelSectionLookupSample sample = colorMapper.map(x, y, (byte) v);
                            // Grid coordinates are relative to the cache's used bounds; flush adds
                            // the origin back.
                            grid.addSample(x - x0, y - y0, z - z0, sample);
                            break;
                        }
                    }
                }
            }
            grid.complete();

            IntRectangle bounds = new IntRectangle();
            VoxelSectionLookupSample sample = new VoxelSectionLookupSample();
            VoxelSpriteTopologyGrid.Result result = new VoxelSpriteTopologyGrid.Result();
            while (grid.fetch(bounds, sample, result)) {
                // Alpha sits in the top byte of colorValue. Transparent rectangles emit no quad
                // but are still cleared, so fetch keeps moving forward.
                boolean transparent = ((sample.colorValue >> 24) & 0xFF) == 0;
                if (!transparent) {
                    flush(cacheAabb.orig, bounds, result.z, result.dz, sample);
                }

                // Without clearing, fetch would return the same rectangle forever.
                grid.clear(bounds);
            }
        });
    }

    private void flush(IntVector3 origin, IntRectangle bounds, int z, int dz, VoxelSectionLookupSample sample) {
        int px0 = bounds.orig.x + origin.x;
        int px1 = px0 + bounds.dims.x;
        int py0 = bounds.orig.y + origin.y;
        int py1 = py0 + bounds.dims.y;
        // z + 1 puts the face on the top side of the voxel. pz1 rises by one per row when sloped:
        // bounds at (2,3) sized 4x5, origin (10,20,0), z=7 and dz=1 give x 12..16, y 23..28, z
        // 8..13.
        int pz0 = z + 1 + origin.z;
        int pz1 = pz0 + bounds.dims.y * dz;
        float color = NumberUtils.intToFloatColor(sample.colorValue);
        Vector3 normal = sample.normal;

        // vtx counts floats, so dividing by the vertex size gives the index of the first new
        // vertex.
        int i0 = vtx / floatsPerVertex;

        // Corners run (x0,y0), (x1,y0), (x1,y1), (x0,y1); the near edge is at pz0 and the far edge
        // at pz1.
        vertices[vtx++] = px0;
        vertices[vtx++] = py0;
        vertices[vtx++] = pz0;
        vertices[vtx++] = normal.x;
        vertices[vtx++] = normal.y;
        vertices[vtx++] = normal.z;
        vertices[vtx++] = color;

        vertices[vtx++] = px1;
        vertices[vtx++] = py0;
        vertices[vtx++] = pz0;
        vertices[vtx++] = normal.x;
        vertices[vtx++] = normal.y;
        vertices[vtx++] = normal.z;
        vertices[vtx++] = color;

        vertices[vtx++] = px1;
        vertices[vtx++] = py1;
        vertices[vtx++] = pz1;
        vertices[vtx++] = normal.x;
        vertices[vtx++] = normal.y;
        vertices[vtx++] = normal.z;
        vertices[vtx++] = color;

        vertices[vtx++] = px0;
        vertices[vtx++] = py1;
        vertices[vtx++] = pz1;
        vertices[vtx++] = normal.x;
        vertices[vtx++] = normal.y;
        vertices[vtx++] = normal.z;
        vertices[vtx++] = color;

        // Two triangles, 0-1-2 and 2-3-0, cover the quad; indices are stored as shorts.
        indices[idx++] = (short) i0;
        indices[idx++] = (short) (i0 + 1);
        indices[idx++] = (short) (i0 + 2);
        indices[idx++] = (short) (i0 + 2);
        indices[idx++] = (short) (i0 + 3);
        indices[idx++] = (short) i0;
    }

    @Override
    protected VertexAttributeArray attributes() {
        return attributes;
    }

    /**
     * Position and normal take three floats each, and the four color bytes fill the one packed
     * float written per vertex.
     */
    static final VertexAttributeArray attributes = new VertexAttributeArray(new VertexAttributeArray.Attribute[] {
                    VertexAttributeArray.Float(VertexAttributeArray.Alias.Position, 3, false),
                    VertexAttributeArray.Float(VertexAttributeArray.Alias.Normal, 3, true),
                    VertexAttributeArray.UnsignedByte(VertexAttributeArray.Alias.ColorPacked, 4)
            });
}
