/*
 * Writes a voxel hierarchy to a binary stream by acting as the visitor for its visitNodes walk.
 * write brackets the walk with a 0x7f header and a 0x7e trailer. Node callbacks emit type byte 0
 * followed by box, split axis and distance. Leaf callbacks emit type byte 1 followed by box and
 * bounds. Each chunk is written as its coordinates plus a run-length list of its voxel values. A
 * leaf's chunk list ends with three -1 ints and each chunk's runs end with a zero triple; the
 * reader stops on these markers. I/O errors are rethrown as GdxRuntimeException.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.assets.BinaryBlobWriter;

import java.io.IOException;

public class VoxelBVHWriter implements VoxelBVHNodeVisitor
{
    private final BinaryBlobWriter writer;
    private IntBoundingBox leafAabb = new IntBoundingBox();

    public VoxelBVHWriter(BinaryBlobWriter writer)
    {
        this.writer = writer;
    }

    public void write(VoxelBVH bvh)
    {
        try {
            writer.writeByte(0x7f);

            bvh.visitNodes(this);

            writer.writeByte(0x7e);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    @Override
    public void onNodeBegin(IntBoundingBox aabb, IntVector3 axis, int distance)
    {
        try {
            writer.writeByte(0);
            put(aabb.orig);
            put(aabb.dims);
            put(axis);
            writer.writeInt(distance);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }

    }

    /**
     * Nothing is written at a node's end; its two subtrees simply follow the node record.
     */
    @Override
    public void onNodeEnd()
    {
    }

    @Override
    public void onLeafBegin(IntBoundingBox aabb, IntVector3 mins, IntVector3 maxs)
    {
        try {
            writer.writeByte(1);
            put(aabb.orig);
            put(aabb.dims);
            put(mins);
            put(maxs);

            leafAabb.set(aabb);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    @Override
    public void onLeafEnd()
    {
        try {
            // Three -1 ints close the leaf's chunk list, and the reader stops when it sees z equal
            // to -1.
            writer.writeInt(-1);
            writer.writeInt(-1);
            writer.writeInt(-1);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    @Override
    public void onChunk(int x, int y, int z, VoxelChunkTableView chunkView)
    {
        try {
            writer.writeInt(x);
            writer.writeInt(y);
            writer.writeInt(z);

            // Pooled boxes hold the mutable run state the lambda updates; the four releases below
            // must match these four borrows.
            Box.Boolean first = Box.borrowBoolean();
            Box.Integer value = Box.borrowInteger();
            Box.Integer offset = Box.borrowInteger();
            Box.Integer length = Box.borrowInteger();

            first.set(true);
            value.set(0);
            // These -1 starting values are replaced on the first visit before any run is written.
            offset.set(-1);
            length.set(-1);

            chunkView.visit(x, y, z, (chunkOffset, chunkValue) -> {
                if (first.get()) {
                    first.set(false);
                    value.set(chunkValue);
                    offset.set(chunkOffset);
                    length.set(1);
                } else {
                    boolean change = value.get() != chunkValue;
                    boolean gap = offset.get() + length.get() != chunkOffset;

                    if (change || gap) {
                        put(value.get(), offset.get(), length.get());
                        value.set(chunkValue);
                        offset.set(chunkOffset);
                        length.set(1);
                    } else {
                        length.add(1);
                    }
                }
            });

            // The last open run is flushed only if at least one voxel was visited, so an empty
            // chunk writes just its coordinates and the terminator.
            if (!first.get()) {
                put(value.get(), offset.get(), length.get());
            }

            // A zero-length run tells the reader this chunk's runs are over.
            put(0, 0, 0);

            Box.releaseInteger();
            Box.releaseInteger();
            Box.releaseInteger();
            Box.releaseBoolean();

        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    private void put(int value, int offset, int length)
    {
        try {
            writer.writeInt(value);
            writer.writeInt(offset);
            writer.writeInt(length);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }

    private void put(IntVector3 value)
    {
        try {
            writer.writeInt(value.x);
            writer.writeInt(value.y);
            writer.writeInt(value.z);
        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }
}
