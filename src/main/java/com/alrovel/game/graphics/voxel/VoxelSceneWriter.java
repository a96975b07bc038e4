/*
 * Writes a VoxelScene header and the default-view BVH of every section, in the layout
 * VoxelSceneReader reads back. Sections are visited twice with the same unbounded box: once to
 * count them and once to write their coordinates and BVHs. The count written must therefore match
 * the records that follow.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.assets.BinaryBlobWriter;
import com.alrovel.game.graphics.voxel.bvh.VoxelBVH;
import com.alrovel.game.graphics.voxel.bvh.VoxelBVHWriter;

import java.io.IOException;

class VoxelSceneWriter {
    private final BinaryBlobWriter writer;

    VoxelSceneWriter(BinaryBlobWriter writer) {
        this.writer = writer;
    }

    private void put(IntVector3 value) throws IOException {
        writer.writeInt(value.x);
        writer.writeInt(value.y);
        writer.writeInt(value.z);
    }
    private void put(Vector3 value) throws IOException {
        writer.writeFloat(value.x);
        writer.writeFloat(value.y);
        writer.writeFloat(value.z);
    }
    private void put(Matrix4 value) throws IOException {
        writer.writeFloats(value.val, 0, 16);
    }

    void write(IntBoundingBox shadowAabb, VoxelScene scene) throws IOException {
        writer.writeByte(0);
        put(scene.getMins());
        put(scene.getMaxs());
        put(scene.transform);
        put(scene.transformOffset);
        // A null shadow box still writes six zero values, so the header length stays fixed.
        if(shadowAabb != null) {
            put(shadowAabb.orig);
            put(shadowAabb.dims);
        } else {
            put(Vector3.Zero);
            put(Vector3.Zero);
        }
        writer.writeByte(1);
        // The count must come before the records because the reader loops on it.
        int numSectors = Box.withInteger(count -> {
            count.set(0);
            scene.visit(IntBoundingBox.VERY_LARGE, count, (ctx, section, sx, sy, sz) -> {
                ctx.add(1);
            });
        });
        writer.writeInt(numSectors);
        scene.visit(IntBoundingBox.VERY_LARGE, writer, (ctx, section, sx, sy, sz) -> {
            try {
                ctx.writeInt(sx);
                ctx.writeInt(sy);
                ctx.writeInt(sz);
                VoxelBVH bvh = section.views[VoxelSectionView.Type.Default.ordinal()].bvh;
                new VoxelBVHWriter(ctx).write(bvh);
            } catch (IOException e) {
                throw new GdxRuntimeException(e);
            }
        });
    }
}
