/*
 * Serializes a voxel mesh in the layout VoxelMeshReader expects. Each vertex position is quantized
 * to three 16-bit fractions of the given box, and the fourth float is dropped. Index data is left
 * out when the caller says the shared quad index table applies.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.assets.BinaryBlobWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

class VoxelMeshWriter {

    static void write(VoxelMeshBase mesh, IntBoundingBox aabb, boolean useSharedIndexData, BinaryBlobWriter writer) throws IOException {
        writer.writeInt(mesh.vtx);
        writer.writeInt(mesh.idx);
        // Only four floats per vertex are supported, since put() strides by 4 and the reader
        // rebuilds four floats.
        if(mesh.floatsPerVertex != 4) throw new IllegalArgumentException();
        writer.writeBoolean(useSharedIndexData);
        put(writer, aabb.orig);
        put(writer, aabb.dims);
        put(writer, mesh.vertices, mesh.vtx, aabb);
        if(!useSharedIndexData) writer.writeShorts(mesh.indices, 0, mesh.idx);
    }

    private static void put(BinaryBlobWriter writer, IntVector3 value) throws IOException {
        writer.writeInt(value.x);
        writer.writeInt(value.y);
        writer.writeInt(value.z);
    }

    private static void put(BinaryBlobWriter writer, float[] values, int count, IntBoundingBox aabb) throws IOException {
        // Three shorts are kept from every four floats; e.g. vtx 8 (two vertices) gives 6 shorts,
        // or 12 bytes.
        int floatsToWrite = (count * 3) / 4;
        int outputSize = floatsToWrite * 2;
        byte[] bytes = new byte[outputSize];
        ShortBuffer out = ByteBuffer.wrap(bytes).asShortBuffer();
        for(int idx = 0; idx < count; idx += 4) {
            float x = values[idx];
            float y = values[idx+1];
            float z = values[idx+2];
            encode(out, x, y, z, aabb);
        }
        writer.writeBytes(bytes, 0, bytes.length);
    }

    private static void encode(ShortBuffer out, float x, float y, float z, IntBoundingBox aabb) {
        // Normalizes into 0..1 of the box, then scales to 0..0x7fff; the cast truncates, so x 8 in
        // a box at 0 of size 16 stores 16383.
        x -= aabb.orig.x;
        y -= aabb.orig.y;
        z -= aabb.orig.z;
        x /= aabb.dims.x;
        y /= aabb.dims.y;
        z /= aabb.dims.z;
        x *= 0x7fff;
        y *= 0x7fff;
        z *= 0x7fff;
        out.put((short)x);
        out.put((short)y);
        out.put((short)z);
    }
}
