/*
 * Reads a scene header (bounds, transform, offset, shadow box) in the order VoxelSceneWriter
 * writes it and builds a scene from the bounds. It then fills the default-view BVH of each listed
 * section. Marker bytes 0 and 1 frame the header and the sector list; a wrong marker or an unknown
 * sector coordinate throws IllegalStateException. The caller's shadowAabb is filled in place, and
 * the same cache memory serves the scene and every BVH.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.game.assets.BinaryBlobReader;
import com.alrovel.game.graphics.voxel.bvh.VoxelBVH;
import com.alrovel.game.graphics.voxel.bvh.VoxelBVHReader;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

import java.io.IOException;

/**
 * Reads a VoxelScene and its sections' BVH data from a binary blob.
 */
class VoxelSceneReader {
    private final BinaryBlobReader reader;

    VoxelSceneReader(BinaryBlobReader reader) {
        this.reader = reader;
    }

    VoxelScene read(IntBoundingBox shadowAabb, VoxelCacheMemory cacheMemory) throws IOException {
        int header = reader.readByte();
        if(header != 0) throw new IllegalStateException();
        IntVector3 mins = get(new IntVector3());
        IntVector3 maxs = get(new IntVector3());
        // Sections are looked up by coordinate in this scene below, so the bounds alone must yield
        // every section the blob lists.
        VoxelScene scene = new VoxelScene(mins, maxs, new VoxelSceneCreateParams(cacheMemory), false);
        get(scene.transform);
        // The inverse is recomputed here rather than stored in the blob.
        scene.transformInverse.set(scene.transform).inv();
        get(scene.transformOffset);
        get(shadowAabb.orig);
        get(shadowAabb.dims);
        header = reader.readByte();
        if(header != 1) throw new IllegalStateException();
        int numSectors = reader.readInt();
        for(int i = 0; i < numSectors; i++) {
            int x = reader.readInt();
            int y = reader.readInt();
            int z = reader.readInt();
            Box.Reference<VoxelSection> section = new Box.Reference<>(null);
            // Every section is scanned for each listed sector, so lookup cost grows with sections
            // times sectors.
            scene.visit(IntBoundingBox.VERY_LARGE, null, (ctx, s, sx, sy, sz) -> {
                if(sx == x && sy == y && sz == z) section.set(s);
            });
            if(section.isNull()) throw new IllegalStateException();
            VoxelBVH bvh = section.get().views[VoxelSectionView.Type.Default.ordinal()].bvh;
            new VoxelBVHReader(reader).read(bvh, cacheMemory, false);
        }
        return scene;
    }

    private IntVector3 get(IntVector3 out) throws IOException {
        out.x = reader.readInt();
        out.y = reader.readInt();
        out.z = reader.readInt();
        return out;
    }
    private Vector3 get(Vector3 out) throws IOException {
        out.x = reader.readFloat();
        out.y = reader.readFloat();
        out.z = reader.readFloat();
        return out;
    }
    private Matrix4 get(Matrix4 out) throws IOException {
        reader.readFloats(out.val, 0);
        return out;
    }
}
