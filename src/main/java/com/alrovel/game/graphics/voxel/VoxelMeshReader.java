/*
 * Deserializes a voxel mesh in the layout VoxelMeshWriter produces: element counts and a
 * shared-index flag, then an integer bounding box, then packed vertex positions, then either
 * explicit indices or a slice of a prebuilt quad index table. Positions arrive as unsigned 16-bit
 * big-endian fractions of the box. They are expanded to four floats per vertex, with a zero fourth
 * component. The reads in read() must follow the writes in VoxelMeshWriter.write field for field.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.assets.BinaryBlobReader;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

class VoxelMeshReader {

    static void read(VoxelMeshBase mesh, IntBoundingBox aabb, BinaryBlobReader reader) throws IOException {
        // vtx counts floats, not vertices: the vertex array below is sized by it directly, at four
        // floats per vertex.
        mesh.vtx = reader.readInt();
        mesh.idx = reader.readInt();
        mesh.floatsPerVertex = 4;
        boolean useSharedIndexData = reader.readBoolean();
        mesh.maxIndices = mesh.idx;
        get(aabb.orig, reader);
        get(aabb.dims, reader);
        mesh.vertices = new float[mesh.vtx];
        get(mesh.vertices, reader, aabb);
        mesh.indices = new short[mesh.idx];
        get(mesh.indices, useSharedIndexData, reader);
    }

    private static void get(IntVector3 out, BinaryBlobReader reader) throws IOException {
        out.x = reader.readInt();
        out.y = reader.readInt();
        out.z = reader.readInt();
    }

    /**
     * Bytes are consumed one at a time by a small state machine instead of being buffered: every
     * two bytes form one coordinate, and every three coordinates form one vertex.
     */
    private static void get(float[] out, BinaryBlobReader reader, IntBoundingBox aabb) throws IOException {
        FloatBuffer buffer = FloatBuffer.wrap(out);
        // Decodes 16-bit big-endian positions relative to the bounding box; a 0 is appended after each xyz triple
        OutputStream outputStream = new OutputStream() {
            int value = 0;
            int bytes = 0;
            int floats = 0;

            @Override
            public void write(int b) throws IOException {
                value = (value << 8) | (b & 0xff);
                bytes++;
                if(bytes == 2) {
                    // Maps 0..0x7fff back into the box; e.g. with orig.x 0 and dims.x 16, a stored
                    // 16383 gives 16383/32767*16 ≈ 7.9995.
                    float f = (float)value / 0x7fff;
                    switch(floats) {
                        case 0:
                            f *= aabb.dims.x;
                            f += aabb.orig.x;
                            break;
                        case 1:
                            f *= aabb.dims.y;
                            f += aabb.orig.y;
                            break;
                        case 2:
                            f *= aabb.dims.z;
                            f += aabb.orig.z;
                            break;
                    }
                    buffer.put(f);
                    value = 0;
                    bytes = 0;
                    floats++;
                    if(floats == 3) {
                        buffer.put(0);
                        floats = 0;
                    }
                }
            }
        };
        int length = reader.readBytes(outputStream);
        // Each 6 bytes (three shorts) expand to four floats, so length*2/3 is the number of floats
        // produced; e.g. 12 bytes give 8 floats, enough for vtx 8.
        if(length * 2 / (3) < out.length) throw new ArrayIndexOutOfBoundsException();
    }

    private static void get(short[] out, boolean useSharedIndexData, BinaryBlobReader reader) throws IOException {
        // With shared data the blob carries no index bytes and the first idx table entries are
        // copied, so idx must not exceed the 49150 capacity or get throws
        // BufferUnderflowException.
        if(useSharedIndexData) {
            SHARED_INDEX_BUFFER_DATA.position(0);
            SHARED_INDEX_BUFFER_DATA.get(out, 0, out.length);
        } else {
            byte[] bytes = reader.readShorts();
            if(bytes.length < out.length * 2) throw new ArrayIndexOutOfBoundsException();
            // Indices are decoded little-endian, unlike the big-endian positions; bytes past idx*2
            // are ignored.
            ShortBuffer in = ByteBuffer.wrap(bytes, 0, out.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            in.get(out, 0, out.length);
        }
    }

    private final static ShortBuffer SHARED_INDEX_BUFFER_DATA;
    static {
        // Fills 8191 quads of six indices each, as two triangles sharing corners 0 and 2, so the
        // quad at vertex 4 gives 4,5,6,6,7,4. The last 4 slots stay zero because fewer than 6
        // remain.
        SHARED_INDEX_BUFFER_DATA = ShortBuffer.allocate(49150);
        int vtx = 0;
        while(SHARED_INDEX_BUFFER_DATA.remaining() >= 6) {
            SHARED_INDEX_BUFFER_DATA.put((short)(vtx + 0));
            SHARED_INDEX_BUFFER_DATA.put((short)(vtx + 1));
            SHARED_INDEX_BUFFER_DATA.put((short)(vtx + 2));
            SHARED_INDEX_BUFFER_DATA.put((short)(vtx + 2));
            SHARED_INDEX_BUFFER_DATA.put((short)(vtx + 3));
            SHARED_INDEX_BUFFER_DATA.put((short)(vtx + 0));
            vtx += 4;
        }
    }
}
