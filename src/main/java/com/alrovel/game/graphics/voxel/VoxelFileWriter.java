/*
 * Writes voxels in a little-endian chunked file: a "VOX " magic word and version 150, then a MAIN
 * chunk whose child size covers a SIZE chunk with three dimensions and an XYZI chunk with a voxel
 * count and four bytes per voxel. Size, count and voxel bytes come from lambdas that the caller
 * supplies, and this class writes only the headers, so onVoxels must write exactly count×4 bytes
 * for the sizes to match. A false return from onVoxels becomes an IOException. The 4-byte scratch
 * buffer is an instance field, so one writer must not be used by several threads at once.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.IntVector3;

import java.io.IOException;
import java.io.OutputStream;

class VoxelFileWriter {
    private byte[] buf = new byte[4];

    void write(FileHandle path, SizeProvider size, CountProvider count, VoxelWriter onVoxels) throws IOException {
        try (OutputStream output = path.write(false, 1024)) {
        Chunk chunk = new Chunk();

        int numVoxels = count.count();
        write32(output, magicValue('V', 'O', 'X', ' '));
        write32(output, 150);

        chunk.id = magicValue('M', 'A', 'I', 'N');
        chunk.contentSize = 0;
        // SIZE is 12 header bytes plus 12 content bytes, which is 6×4. XYZI is 12 header bytes
        // plus a 4-byte count plus 4 bytes per voxel. Example: 10 voxels give 24 + 16 + 40 = 80.
        chunk.childrenSize = 6 * 4;
        chunk.childrenSize += 16 + numVoxels * 4;
        writeChunk(output, chunk);

        chunk.id = magicValue('S', 'I', 'Z', 'E');
        chunk.contentSize = 3 * 4;
        chunk.childrenSize = 0;
        writeChunk(output, chunk);

        IntVector3 dims = size.size();
        write32( output, dims.x);
        write32( output, dims.y);
        write32( output, dims.z);

        chunk.id = magicValue('X', 'Y', 'Z', 'I');
        chunk.contentSize = 4 + numVoxels * 4;
        chunk.childrenSize = 0;
        writeChunk(output, chunk);
        write32(output, numVoxels);

        if (! onVoxels.write(output))
            throw new IOException();

        output.flush();
        output.close();
        }
    }

    private void writeChunk(OutputStream output, Chunk chunk) throws IOException {
        write32( output, chunk.id);
        write32( output, chunk.contentSize);
        write32( output, chunk.childrenSize);
    }

    private void write32( OutputStream output, long i32) throws IOException {
        // Writes the lowest byte first (little-endian), keeping only the low 32 bits of i32.
        buf[ 0] = (byte)(i32 & 0xff);
        buf[ 1] = (byte)((i32 >> 8) & 0xff);
        buf[ 2] = (byte)((i32 >> 16) & 0xff);
        buf[ 3] = (byte)((i32 >> 24) & 0xff);
        output.write(buf);
    }

    private long magicValue(char a, char b, char c, char d) {
        // Character a goes in the lowest byte, so write32 emits the four characters in the order
        // given.
        return (d << 24) & 0xffffffff_ff000000L
                | (c << 16) & 0xff0000
                | (b << 8) & 0xff00
                | (a) & 0xff;
    }

    @FunctionalInterface interface VoxelWriter {
        boolean write(OutputStream o);
    }

    @FunctionalInterface interface CountProvider {
        int count();
    }

    @FunctionalInterface interface SizeProvider {
        IntVector3 size();
    }


    private static class Chunk {
        long id;
        int contentSize;
        int childrenSize;
    }
}
