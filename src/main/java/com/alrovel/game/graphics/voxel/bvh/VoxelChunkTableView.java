/*
 * Stores a volume's voxels as a table of 4x4x4 chunks allocated on demand from VoxelCacheMemory.
 * Each voxel maps to a chunk table index. Every seven consecutive chunks share one allocated
 * region, whose offset sits in a long of the table, and the index modulo seven selects the line
 * within that region. A zero offset means no region exists yet: reads return 0 and writes allocate
 * one. A single VoxelCacheHeader serves as a cursor and is seeked to the region offset before each
 * access. Whole-volume operations throw, and the overloads taking a chunk origin do the work.
 */
package com.alrovel.game.graphics.voxel.bvh;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.alrovel.game.graphics.voxel.VoxelIntersector;
import com.alrovel.game.graphics.voxel.VoxelOp;
import com.alrovel.game.graphics.voxel.VoxelVisitor;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheFlags;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheHeader;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

class VoxelChunkTableView extends VoxelBVHVolumeView {
    private VoxelCacheHeader cacheHeader;


    VoxelChunkTableView(VoxelCacheMemory memory, int numChunks) {
        super(memory, 1 + getNumLinesForChunks(numChunks), VoxelCacheFlags.VoxelChunkTableData);
    }

    /**
     * This is a ceiling division done twice. For example, 100 chunks need 15 regions, and 15
     * offsets need 2 lines of 8 longs; the constructor then adds one more line.
     */
    private static int getNumLinesForChunks(int numChunks) {
        // seven chunks share one allocated region
        numChunks = (numChunks + 6) / 7;
        // Need multiple lines of long values to store offsets.
        numChunks = (numChunks + 7) / 8;

        return numChunks;
    }

    @Override
    int typeId() {
        // This view has no type id of its own, so asking for one throws.
        throw new IllegalStateException();
    }

    @Override
    void clear(VoxelCacheMemory memory) {
        // Frees the shared header and drops it, so the next write creates a new one through
        // allocateHeader.
        if (cacheHeader != null) {
            memory.free(cacheHeader);
            cacheHeader = null;
        }
    }

    @Override
    byte set(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelCacheMemory memory) {

        int index = getTableIndex(x, y, z);
        long offset = accessor.readLongValue(getLongIndexForTableIndex(index));
        // A zero offset marks an unallocated region. The first write into any of its seven chunks
        // allocates the region with byte storage.
        if (offset == 0L) {
            offset = allocateChunks(index, memory, VoxelCacheFlags.VoxelByteData);
        }
        cacheHeader.seek(offset);

        int line = getLineForTableIndex(index);
        int chunkOffset = getChunkOffset(x, y, z);
        byte originalValue = cacheHeader.readVoxelByte(line, chunkOffset);
        byte newValue = op.apply(originalValue, value, param);
        cacheHeader.writeVoxelByte(line, chunkOffset, newValue);
        // Returns the value from before op was applied, not the new value.
        return originalValue;
    }

    /**
     * For callers that already know the chunk offset (0..63). It still locates the region from x,
     * y and z, and it always applies a plain Set with param 0.
     */
    byte set(int x, int y, int z, int chunkOffset, byte value, VoxelCacheMemory memory) {

        int index = getTableIndex(x, y, z);
        long offset = accessor.readLongValue(getLongIndexForTableIndex(index));
        if (offset == 0L) {
            offset = allocateChunks(index, memory, VoxelCacheFlags.VoxelByteData);
        }
        cacheHeader.seek(offset);

        int line = getLineForTableIndex(index);
        byte originalValue = cacheHeader.readVoxelByte(line, chunkOffset);
        byte newValue = VoxelOp.Set.apply(originalValue, value, (byte)0);
        cacheHeader.writeVoxelByte(line, chunkOffset, newValue);
        return originalValue;
    }

    @Override
    byte get(int x, int y, int z) {
        int index = getTableIndex(x, y, z);
        long offset = accessor.readLongValue(getLongIndexForTableIndex(index));
        if (offset == 0L)
            return 0;

        cacheHeader.seek(offset);
        int line = getLineForTableIndex(index);
        int chunkOffset = getChunkOffset(x, y, z);
        return cacheHeader.readVoxelByte(line, chunkOffset);
    }

    @Override
    byte setBit(int x, int y, int z, byte value, VoxelOp op, byte param, VoxelCacheMemory memory) {
        int index = getTableIndex(x, y, z);
        long offset = accessor.readLongValue(getLongIndexForTableIndex(index));
        if (offset == 0L) {
            // Unlike set, a missing region is allocated here with bit storage.
            offset = allocateChunks(index, memory, VoxelCacheFlags.VoxelBitData);
        }
        cacheHeader.seek(offset);

        int line = getLineForTableIndex(index);
        int chunkOffset = getChunkOffset(x, y, z);
        byte originalValue = cacheHeader.readVoxelBit(line, chunkOffset);
        byte newValue = op.apply(originalValue, value, param);
        cacheHeader.writeVoxelBit(line, chunkOffset, newValue);
        return originalValue;

    }

    byte setBit(int x, int y, int z, int chunkOffset, byte value, VoxelCacheMemory memory) {

        int index = getTableIndex(x, y, z);
        long offset = accessor.readLongValue(getLongIndexForTableIndex(index));
        if (offset == 0L) {
            offset = allocateChunks(index, memory, VoxelCacheFlags.VoxelBitData);
        }
        cacheHeader.seek(offset);

        int line = getLineForTableIndex(index);
        byte originalValue = cacheHeader.readVoxelBit(line, chunkOffset);
        byte newValue = VoxelOp.Set.apply(originalValue, value, (byte)0);
        cacheHeader.writeVoxelBit(line, chunkOffset, newValue);
        return originalValue;
    }

    @Override
    byte getBit(int x, int y, int z) {
        int index = getTableIndex(x, y, z);
        long offset = accessor.readLongValue(getLongIndexForTableIndex(index));
        if (offset == 0L)
            return 0;

        cacheHeader.seek(offset);
        int line = getLineForTableIndex(index);
        int chunkOffset = getChunkOffset(x, y, z);
        return cacheHeader.readVoxelBit(line, chunkOffset);
    }

    /**
     * Reads the whole line of the chunk that contains the voxel in one call. Returns 0L when that
     * chunk's region is unallocated.
     */
    long getBits(int x, int y, int z) {
        int index = getTableIndex(x, y, z);
        long offset = accessor.readLongValue(getLongIndexForTableIndex(index));
        if (offset == 0L)
            return 0L;

        cacheHeader.seek(offset);
        int line = getLineForTableIndex(index);
        return cacheHeader.readVoxelBits(line);
    }

    @Override
    boolean isEmpty() {
        // Every table line after the first holds 8 offsets. Each non-zero offset is a region whose
        // seven lines are checked, and the first non-empty line ends the scan with false.
        int numDataLongs = (accessor.getNumLines()-1) * 8;
        for (int i=0; i<numDataLongs; i++) {
            long offset = accessor.readLongValue(1 + 6 + i);
            if (offset != 0L) {
                cacheHeader.seek(offset);
                for (int j = 0; j < 7; j++) {
                    if (!cacheHeader.isEmpty(j))
                        return false;
                }
            }
        }
        return true;
    }

    @Override
    void visit(VoxelVisitor visitor) {
        throw new IllegalStateException();
    }

    /**
     * Walks the 4x4x4 block starting at (x,y,z), with z outermost and x innermost, and reports
     * only non-zero voxels. Passing a chunk origin keeps all 64 voxels in one chunk. Each get
     * repeats the table lookup.
     */
    void visit(int x, int y, int z, VoxelVisitor visitor) {
        for (int iz = z; iz < z + 4; ++iz) {
            for (int iy = y; iy < y + 4; ++iy) {
                for (int ix = x; ix < x + 4; ++ix) {
                    byte v = get(ix, iy, iz);
                    if (v != 0) {
                        visitor.visit(ix, iy, iz, v);
                    }
                }
            }
        }
    }

    // Visits non-empty voxels with their chunk offset
    public void visit(int x, int y, int z, VoxelBVHChunkDataVisitor visitor) {
        // Same walk as the other visit, but the visitor receives the 0..63 chunk offset instead of
        // coordinates.
        for (int iz = z; iz < z + 4; ++iz) {
            for (int iy = y; iy < y + 4; ++iy) {
                for (int ix = x; ix < x + 4; ++ix) {
                    int offset = getChunkOffset(ix, iy, iz);
                    byte v = get(ix, iy, iz);
                    if (v != 0) {
                        visitor.visit(offset, v);
                    }
                }
            }
        }
    }

    @Override
    void visitNodes(VoxelBVHLeafVisitor leafVisitor) {
    }

    @Override
    void visitNodes(VoxelBVHNodeVisitor visitor) {
    }

    @Override
    boolean sample(int x, int y, int z, VoxelVisitor visitor) {
        // Unlike sampleBit, this reports whether the voxel is non-zero. The visitor is called even
        // for empty voxels.
        byte data = get(x, y, z);
        visitor.visit(x, y, z, data);
        return data != 0;
    }

    void sampleBit(int x, int y, int z, VoxelVisitor visitor) {
        byte data = getBit(x, y, z);
        visitor.visit(x, y, z, data);
    }

    @Override
    void sample(IntBoundingBox aabb, VoxelVisitor visitor) {
        throw new IllegalStateException();
    }

    @Override
    void sampleBit(IntBoundingBox aabb, VoxelVisitor visitor) {
        throw new IllegalStateException();
    }

    @Override
    boolean intersectRay(Ray ray, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector) {
        throw new IllegalStateException();
    }

    boolean intersectRay(Ray ray, int x, int y, int z, IntBoundingBox aabb, Vector3 intersection, VoxelIntersector intersector) {

        // The caller's aabb is reused as a scratch unit box for each non-zero voxel and ends up
        // holding the last one tested. The intersector is called for every hit in visit order, not
        // only the nearest, and intersection holds the latest hit.
        boolean intersected = false;
        for (int iz = z; iz < z + 4; ++iz) {
            for (int iy = y; iy < y + 4; ++iy) {
                for (int ix = x; ix < x + 4; ++ix) {
                    byte val = get(ix, iy, iz);
                    if (val != 0) {
                        aabb.orig.set(ix, iy, iz);
                        aabb.dims.set(IntVector3.ONE);
                        if (aabb.intersectRay(ray, intersection)) {
                            intersector.intersect(ix, iy, iz, val, intersection);
                            intersected = true;
                        }
                    }
                }
            }
        }
        return intersected;
    }

    // Helpers
    private int getTableIndex(int x, int y, int z) {
        // Rejects coordinates outside the view's box before any table arithmetic.
        if (!aabb.contains(x, y, z)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        // With orig (0,0,0) and dims (16,16,16), the chunk grid is 4x4x4. Voxel (5,6,7) is then in
        // chunk (1,1,1), which has index 1 + 1*4 + 1*16 = 21.
        x = (x - aabb.orig.x) >> 2;
        y = (y - aabb.orig.y) >> 2;
        z = (z - aabb.orig.z) >> 2;
        int x_size = aabb.dims.x >> 2;
        int y_size = aabb.dims.y >> 2;
        return x + y*x_size + z*x_size*y_size;
    }

    private int getLongIndexForTableIndex(int tableIndex) {
        int longIndex = tableIndex / 7;
        return 1 + 6 + longIndex;
    }

    private int getLineForTableIndex(int tableIndex) {
        return tableIndex % 7;
    }

    private int getChunkOffset(int x, int y, int z) {
        // Addition binds tighter than the shift, so this equals (x&3) + 4*(y&3) + 16*(z&3). Voxel
        // (5,6,7) gives 1 + 8 + 48 = 57.
        return (x & 3) + ((y & 3) + ((z & 3) << 2) << 2);
    }

    private long allocateChunks(int tableIndex, VoxelCacheMemory memory, VoxelCacheFlags flags) {
        // The first allocation creates the shared header, and later ones ask memory to allocate
        // through the existing header. getLineOffset then gives the new region's offset, which is
        // recorded in the table slot for this chunk.
        if (cacheHeader == null) {
            cacheHeader = memory.allocateHeader(flags);
        } else {
            memory.allocate(cacheHeader, flags);
        }

        long newOffset = cacheHeader.getLineOffset();
        accessor.writeLongValue(getLongIndexForTableIndex(tableIndex), newOffset);
        return newOffset;
    }

}
