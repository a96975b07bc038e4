/*
 * Rebuilds a voxel hierarchy in cache memory from a binary stream: a 0x7f header, then records
 * read recursively. A node record allocates a node view, stores its box and split, reads its lower
 * and upper subtrees, and links them by line offset and type id. A leaf record stores its box and
 * bounds, then fills voxels from run-length chunk data. Records end with a 0x7e byte. A bad
 * header, type or terminator raises IllegalStateException, and stream errors are rethrown as
 * GdxRuntimeException.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.assets.BinaryBlobReader;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

import java.io.IOException;

public class VoxelBVHReader
{
    private final BinaryBlobReader reader;

    /**
     * Scratch values are reused across the recursion, so each record writes them into its view
     * before any nested call overwrites them.
     */
    private final IntBoundingBox tmpAabb = new IntBoundingBox();
    private final IntVector3 tmpAxis = new IntVector3();
    private final IntVector3 tmpShrinkMins = new IntVector3();
    private final IntVector3 tmpShrinkMaxs = new IntVector3();

    public VoxelBVHReader(BinaryBlobReader reader)
    {
        this.reader = reader;
    }

    /**
     * binaryData selects bit-level leaf writes instead of byte writes for every voxel run.
     */
    public void read(VoxelBVH bvh, VoxelCacheMemory cacheMemory, boolean binaryData) throws IOException
    {
        int magic = reader.readByte();

        if (magic != 0x7f)
            throw new IllegalStateException();

        bvh.rootView = readNode(cacheMemory, binaryData);
    }

    private VoxelBVHVolumeView readNode(VoxelCacheMemory cacheMemory, boolean binaryData) {
        try {
            int type = reader.readByte();

            // A bare 0x7e where a record is expected yields a new leaf view with nothing written
            // into it.
            if (type == 0x7e) {
                return new VoxelBVHLeafView(cacheMemory);
            } else if (type == 0) {
                get(tmpAabb.orig);
                get(tmpAabb.dims);

                VoxelBVHNodeView node = new VoxelBVHNodeView(cacheMemory);
                node.writeAabb(tmpAabb);
                // The axis arrives as a vector and is converted to the enum; the distance follows
                // as one int.
                node.writeSplitAxisAndDistance(VoxelBVHAxis.fromAxis(get(tmpAxis)), reader.readInt());

                // Children are read before this node's slots are filled, since a child's line
                // offset is known only once its view has been allocated.
                VoxelBVHVolumeView lower = readNode(cacheMemory, binaryData);
                node.writeChildVolumeRegion(0, lower.accessor.getLineOffset(), lower.typeId());

                VoxelBVHVolumeView upper = readNode(cacheMemory, binaryData);
                node.writeChildVolumeRegion(1, upper.accessor.getLineOffset(), upper.typeId());

                type = reader.readByte();

                if (type != 0x7e)
                    throw new IllegalStateException();

                return node;
            } else if (type == 1) {
                get(tmpAabb.orig);
                get(tmpAabb.dims);

                VoxelBVHLeafView leaf = new VoxelBVHLeafView(cacheMemory);
                get(tmpShrinkMins);
                get(tmpShrinkMaxs);

                leaf.writeAabb(tmpAabb);
                leaf.writeMinsMaxs(tmpShrinkMins, tmpShrinkMaxs);


                // Chunks repeat until a coordinate triple whose z is -1, which is what the
                // writer's three -1 ints at a leaf's end give.
                for (;;) {
                    int cx = reader.readInt();
                    int cy = reader.readInt();
                    int cz = reader.readInt();

                    if (cz == -1) {
                        break;
                    }

                    // Each run gives a value, a start offset and a length, and sets that many
                    // consecutive offsets to the value cut to a byte: (3, 10, 4) writes 3 at
                    // offsets 10 to 13. A length of 0 ends the chunk's runs.
                    for (;;) {
                        int value = reader.readInt();
                        int offset = reader.readInt();
                        int length = reader.readInt();

                        for (int i = 0; i < length; i++) {
                            if (binaryData)
                                leaf.setBit(cx, cy, cz, offset + i, (byte) value, cacheMemory);
                            else
                                leaf.set(cx, cy, cz, offset + i, (byte) value, cacheMemory);
                        }

                        if (length == 0) {
                            break;
                        }
                    }
                }

                leaf.writeMinsMaxs(tmpShrinkMins, tmpShrinkMaxs);
                type = reader.readByte();

                if (type != 0x7e)
                    throw new IllegalStateException();

                return leaf;
            } else {
                throw new IllegalStateException();
            }
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }

    }

    /**
     * Reads three ints into out and returns it, so the call can feed another call directly.
     */
    private IntVector3 get(IntVector3 out)
    {
        try {
            out.x = reader.readInt();
            out.y = reader.readInt();
            out.z = reader.readInt();

            return out;
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }
}
