/*
 * Records edits to a voxel section as a compact binary command stream, then replays them later to
 * bake walls, tiles, sprites and decals into the section and to rebuild its BVH, topology mesh and
 * shadow mesh. The serialization methods append to the output buffer, each record starting with a
 * command ordinal. flip() moves that buffer into the cache slot, and deserialize() swaps the cache
 * into input and decodes it to the end. Three ByteBuffers rotate through these roles, and only the
 * two swaps take bufferLock, so between swaps each buffer is touched by one side only. Built
 * meshes come from two static pools shared by every instance and are handed over through
 * fetchTopologyMesh and fetchShadowMesh.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.IntArray;
import com.badlogic.gdx.utils.LimitedPool;
import com.alrovel.game.GameRuntimeException;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.game.graphics.voxel.bvh.VoxelChunkCache;
import com.alrovel.game.resources.ResourceTable;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Doubled buffered command buffer
 *
 * The purpose of this class is to store a series of write commands generated while vertex buffer(s) are in active use
 * without upsetting those buffer(s). This command buffer will be flushed to the section in a thread safe manner in
 * potentially another thread while the previous vertex buffer data is being rendered and rebuild.
 */
class VoxelSectionCommandBuffer {
    /**
     * Command tags are written as their ordinal int, so reordering or inserting constants changes
     * the meaning of any buffer already written but not yet decoded.
     */
    private enum Commands {
        AddWallBatch,
        AddTileBatch,
        AddSpriteBatch,
        MoveSprite,
        DeleteSprite,
        AddDecalBatch,
        MoveDecal,
        DeleteDecal,
        AddStaticSprite2DBatch,
        ClearWallHeightMap,
        BuildBVH,
        BuildTopologyMesh,
        BuildShadowMesh;
    }

    /**
     * Pairs a mesh built away from its consumer with the chunk cache used while building it, so
     * both are pooled and reused together.
     */
    private static class MeshDataSync<T> {
        T meshData;
        VoxelChunkCache chunkCache;
    }

    // dedicated mesh data thread pool
    private static final LimitedPool<MeshDataSync<VoxelSpriteTopologyMesh>> topologyMeshDataPool =
            new LimitedPool<MeshDataSync<VoxelSpriteTopologyMesh>>(8) {
        // The constructor argument 8 is the pool's limit; obtainTopologyMesh treats a null from
        // obtain as nothing available and retries.
        @Override
        protected MeshDataSync<VoxelSpriteTopologyMesh> newObject() {
            MeshDataSync<VoxelSpriteTopologyMesh> instance = new MeshDataSync<>();
            instance.meshData = new VoxelSpriteTopologyMesh();
            // The chunk cache is sized to VoxelSection.SIZE and stays with its mesh across reuses.
            instance.chunkCache = new VoxelChunkCache(VoxelSection.SIZE);
            return instance;
        }
    };

    // dedicated mesh data thread pool
    private static final LimitedPool<MeshDataSync<VoxelShadowMesh>> shadowMeshDataPool =
            new LimitedPool<MeshDataSync<VoxelShadowMesh>>(8) {
        @Override
        protected MeshDataSync<VoxelShadowMesh> newObject() {
            MeshDataSync<VoxelShadowMesh> instance = new MeshDataSync<>();
            instance.meshData = new VoxelShadowMesh(VoxelShadowId.NONE);
            instance.chunkCache = new VoxelChunkCache(VoxelSection.SIZE);
            return instance;
        }
    };

    /**
     * Cached values() array, so byOrdinal does not allocate a new array for every decoded command.
     */
    private static final Commands[] commands = Commands.values();

    private final VoxelSection section;

    private final ResourceTable<VoxelTileSet> tileSetResources;
    private final IntVector2 tileSetXY = new IntVector2();
    private final VoxelTilePosition tileXY = new VoxelTilePosition();
    /**
     * Last tile set resolved during deserialize; it is reset to null at the start of each pass so
     * that consecutive tile batches with the same set skip the table lookup.
     */
    private VoxelTileSet currentTileSet;

    private final ResourceTable<VoxelSprite> spriteResources;
    /**
     * Scratch instance refilled for each decoded sprite record and passed to the section; the next
     * record overwrites it.
     */
    private final VoxelSpriteViewInstanceData spriteInstanceData = new VoxelSpriteViewInstanceData();

    private final ResourceTable<VoxelDecal> decalResources;
    private final VoxelDecalInstance decalInstance = new VoxelDecalInstance();

    private final ResourceTable<VoxelSprite2D> sprite2DResources;
    private final VoxelSprite2DInstanceData sprite2DInstanceData = new VoxelSprite2DInstanceData();
    private final IntVector3 sprite2DInstancePosition = new IntVector3();
    /**
     * Start offsets of each static Sprite2D batch inside input, recorded during the command loop
     * and replayed when the shadow mesh is built.
     */
    private IntArray sprite2DInputBufferPositions = new IntArray();

    /**
     * output is written by the serialization methods, cache holds the last flipped batch until
     * deserialize picks it up, and input is the buffer being decoded; all three have the capacity
     * given to the constructor.
     */
    private ByteBuffer input, output, cache;
    /**
     * Set by serialization methods that record a change affecting that structure, checked by the
     * addBuild methods, and cleared by flip().
     */
    private boolean needsBuildBVH, needsBuildTopologyMesh, needsBuildShadowMesh;

    /**
     * Static high-water mark of decoded bytes across all instances, used only to warn when a batch
     * comes within 512 bytes of capacity.
     */
    private static int maxBufferSizeUsed = 0;
    private final Lock bufferLock = new ReentrantLock();

    // temporary variables
    private final IntVector3 tmpIVec3 = new IntVector3();
    private final IntBoundingBox tmpAabb = new IntBoundingBox();

    /**
     * Latest built meshes waiting to be fetched, guarded by synchronizing on their pool; null
     * before the first build and after each fetch.
     */
    private MeshDataSync<VoxelSpriteTopologyMesh> topologyMeshSync;
    private MeshDataSync<VoxelShadowMesh> shadowMeshSync;

    /**
     * commandBufferSize is the byte capacity of each of the three buffers; no serialization method
     * checks remaining space, so a batch that does not fit makes a ByteBuffer put throw
     * BufferOverflowException.
     */
    VoxelSectionCommandBuffer(VoxelSection section,
                              ResourceTable<VoxelTileSet> tileResources,
                              ResourceTable<VoxelSprite> spriteResources,
                              ResourceTable<VoxelDecal> decalResources,
                              ResourceTable<VoxelSprite2D> sprite2DResources,
                              int commandBufferSize) {
        this.section = section;
        this.tileSetResources = tileResources;
        this.spriteResources = spriteResources;
        this.decalResources = decalResources;
        this.sprite2DResources = sprite2DResources;
        this.input = BufferUtils.newByteBuffer(commandBufferSize);
        this.output = BufferUtils.newByteBuffer(commandBufferSize);
        this.cache = BufferUtils.newByteBuffer(commandBufferSize);
    }

    /** flip the commands buffer such for the cached output buffer to flush to section vertex buffer(s) */
    boolean flip() {
        // Read before the flags are cleared below, so the return value tells whether the batch
        // being handed over requested any rebuild.
        boolean needsBuild = needsBuild();

        // flip the buffers (synchronized)
        try {
            bufferLock.lock();
            // The freshly written output becomes cache for deserialize to pick up, and the old
            // cache buffer is recycled as the next output; clear() resets its position so new
            // commands start at offset 0.
            ByteBuffer temp = cache; cache = output; output = temp;
            output.clear();
            needsBuildBVH = needsBuildTopologyMesh = needsBuildShadowMesh = false;
        } finally {
            bufferLock.unlock();
        }

        return needsBuild;
    }

    /** SERIALIZATION FUNCS (VoxelSection) */

    void clearWallHeightMap() {
        output.putInt(Commands.ClearWallHeightMap.ordinal());
    }

    /**
     * Encoding: int tag, byte height, then a short x and short y for each tile intersecting the
     * section, ended by Short.MIN_VALUE; two tiles take 4+1+2*4+2 = 15 bytes. Coordinates must fit
     * a short and x must not equal Short.MIN_VALUE, since the reader stops on that value.
     */
    void addWallBatch(int height, Array<IntVector2> tilesXY) {
        int count = 0;
        int rollback = output.position();
        output.putInt(Commands.AddWallBatch.ordinal());
        output.put((byte) height);
        for (int i = 0; i < tilesXY.size; ++i) {
            IntVector2 tileXY = tilesXY.get(i);
            if (section.intersectsWall(tileXY, height)) {
                output.putShort((short) tileXY.x);
                output.putShort((short) tileXY.y);
                count++;
            }
        }
        if (count > 0) {
            output.putShort(Short.MIN_VALUE);
            needsBuildBVH = needsBuildShadowMesh = needsBuildTopologyMesh = true;
        } else {
            // Nothing touched the section, so the position is rewound past the tag and header; no
            // empty command is left and the build flags stay as they were.
            output.position(rollback);
        }
    }

    /**
     * After an 11-byte header, each tile takes 7 bytes (byte height, byte normalY, short x, short
     * y, byte flags), and the batch ends with Byte.MIN_VALUE in the height slot; three tiles take
     * 11+21+1 = 33 bytes. A height of -128 would end the batch early on read.
     */
    void addTileBatch(int layerSortIndex,
                      VoxelTileSet tileSet,
                      IntVector2 tileSetXY,
                      Array<VoxelTilePosition> tilesXY,
                      VoxelTileDataSupplier tileData) {
        int count = 0;
        int rollback = output.position();
        output.putInt(Commands.AddTileBatch.ordinal());
        output.put((byte) layerSortIndex);
        // Resources are referenced by the hash of their name, which the reader resolves through
        // the matching ResourceTable.
        output.putInt(tileSet.getResourceName().hashCode());
        output.put((byte) tileSetXY.x);
        output.put((byte) tileSetXY.y);
        for (int i = 0; i < tilesXY.size; ++i) {
            VoxelTilePosition instance = tilesXY.get(i);
            IntVector2 position = instance.position;
            int height = tileData.getHeight(position.x, position.y);
            int normalY = tileData.getNormalY(position.x, position.y);
            if (section.intersectsVoxelTile(tmpAabb, tileSet, instance, height, normalY)) {
                boolean isSouthernWall = tileData.isSouthernWall(position.x, position.y);
                boolean isInnerWall = tileData.isInnerWall(position.x, position.y);
                output.put((byte) height);
                output.put((byte) normalY);
                output.putShort((short) position.x);
                output.putShort((short) position.y);
                // Bit 0 marks a southern wall and bit 1 an inner wall, so a tile that is both
                // stores 0x03.
                byte flags = (byte) ((isSouthernWall ? 0x01 : 00) | (isInnerWall ? 0x02 : 00));
                output.put(flags);
                count++;
            }
        }
        if (count > 0) {
            output.put(Byte.MIN_VALUE);
            needsBuildBVH = needsBuildShadowMesh = needsBuildTopologyMesh = true;
        } else {
            output.position(rollback);
        }
    }

    /**
     * Each instance takes 11 bytes (int index, three short coordinates, one shadow byte), and the
     * batch ends with -1 in the index slot; the reader stops at any negative index, so indexes
     * must be non-negative.
     */
    void addSpriteBatch(int layerSortIndex,
                        VoxelSprite sprite,
                        Collection<? extends VoxelSpriteViewInstanceData> instances) {
        int count = 0;
        int rollback = output.position();
        output.putInt(Commands.AddSpriteBatch.ordinal());
        output.put((byte) layerSortIndex);
        output.putInt(sprite.getResourceName().hashCode());
        for (VoxelSpriteViewInstanceData instance : instances) {
            if (section.intersectsVoxelSprite(tmpAabb, sprite, instance)) {
                output.putInt(instance.index);
                output.putShort((short) instance.position.x);
                output.putShort((short) instance.position.y);
                output.putShort((short) instance.position.z);
                outputBoolean(instance.castShadow);
                count++;
            }
        }
        if (count > 0) {
            output.putInt(-1);
            needsBuildBVH = needsBuildShadowMesh = needsBuildTopologyMesh = true;
        } else {
            output.position(rollback);
        }
    }

    /**
     * Written when either the old or the new position touches the section, so a sprite leaving is
     * still cut and one entering is still baked. Positions are full ints here, giving a fixed
     * 4+4+4+2*17 = 46-byte command. Returns whether anything was recorded.
     */
    boolean moveSprite(int layerSortIndex,
                    VoxelSprite sprite,
                    VoxelSpriteViewInstanceData from,
                    VoxelSpriteViewInstanceData to) {
        if (section.intersectsVoxelSprite(tmpAabb, sprite, from) || section.intersectsVoxelSprite(tmpAabb, sprite, to)) {
            output.putInt(Commands.MoveSprite.ordinal());
            output.putInt(layerSortIndex);
            output.putInt(sprite.getResourceName().hashCode());
            output.putInt(from.index);
            output.putInt(from.position.x);
            output.putInt(from.position.y);
            output.putInt(from.position.z);
            outputBoolean(from.castShadow);
            output.putInt(to.index);
            output.putInt(to.position.x);
            output.putInt(to.position.y);
            output.putInt(to.position.z);
            outputBoolean(to.castShadow);
            needsBuildBVH = needsBuildTopologyMesh = needsBuildShadowMesh = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fixed 29-byte command, written only when the instance intersects the section; the return
     * value says whether it was.
     */
    boolean deleteSprite(int layerSortIndex,
                         VoxelSprite sprite,
                         VoxelSpriteViewInstanceData instance) {
        if (section.intersectsVoxelSprite(tmpAabb, sprite, instance)) {
            output.putInt(Commands.DeleteSprite.ordinal());
            output.putInt(layerSortIndex);
            output.putInt(sprite.getResourceName().hashCode());
            output.putInt(instance.index);
            output.putInt(instance.position.x);
            output.putInt(instance.position.y);
            output.putInt(instance.position.z);
            outputBoolean(instance.castShadow);
            needsBuildBVH = needsBuildTopologyMesh = needsBuildShadowMesh = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Entries with a null decal or instance, or lying outside the section, are skipped. Each decal
     * takes an int name hash plus short x and y, ended by Integer.MIN_VALUE. Decals flag only the
     * topology mesh, not the BVH or the shadow mesh.
     */
    void addDecalBatch(int layerSortIndex, VoxelDecalBatchSupplier supplier) {
        int count = 0;
        int rollback = output.position();
        output.putInt(Commands.AddDecalBatch.ordinal());
        output.put((byte) layerSortIndex);
        int numDecalsInBatch = supplier.getSize();
        for (int i = 0; i < numDecalsInBatch; ++i) {
            supplier.fetchIndex(i);
            VoxelDecal decal = supplier.getDecal();
            VoxelDecalInstance instance = supplier.getInstance();
            if (decal != null && instance != null && section.intersectsDecal(tmpAabb, decal, instance)) {
                output.putInt(decal.getResourceName().hashCode());
                output.putShort((short) instance.position.x);
                output.putShort((short) instance.position.y);
                count++;
            }
        }
        if (count > 0) {
            output.putInt(Integer.MIN_VALUE);
            needsBuildTopologyMesh = true;
        } else {
            output.position(rollback);
        }
    }

    /**
     * Fixed 28-byte command with both positions as ints; like the other decal commands it flags
     * only the topology mesh.
     */
    boolean moveDecal(int layerSortIndex,
                      VoxelDecal decal,
                      VoxelDecalInstance from,
                      VoxelDecalInstance to) {
        if (section.intersectsDecal(tmpAabb, decal, from) || section.intersectsDecal(tmpAabb, decal, to)) {
            output.putInt(Commands.MoveDecal.ordinal());
            output.putInt(layerSortIndex);
            output.putInt(decal.getResourceName().hashCode());
            output.putInt(from.position.x);
            output.putInt(from.position.y);
            output.putInt(to.position.x);
            output.putInt(to.position.y);
            needsBuildTopologyMesh = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fixed 20-byte command, recorded only when the decal intersects the section.
     */
    boolean deleteDecal(int layerSortIndex,
                        VoxelDecal decal,
                        VoxelDecalInstance instance) {
        if (section.intersectsDecal(tmpAabb, decal, instance)) {
            output.putInt(Commands.DeleteDecal.ordinal());
            output.putInt(layerSortIndex);
            output.putInt(decal.getResourceName().hashCode());
            output.putInt(instance.position.x);
            output.putInt(instance.position.y);
            needsBuildTopologyMesh = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Each sprite takes 14 bytes (int name hash, short x, y, z, short shadow id, two flag bytes),
     * ended by Integer.MIN_VALUE. There is no layer byte, and only the shadow mesh is flagged,
     * because these records are consumed while that mesh is built.
     */
    void addStaticSprite2DBatch(int layerSortIndex, Collection<? extends VoxelSprite2DInstance> instances) {
        int count = 0;
        int rollback = output.position();
        output.putInt(Commands.AddStaticSprite2DBatch.ordinal());
        for (VoxelSprite2DInstance instance : instances) {
            if (section.intersectsStaticSprite2D(tmpAabb, instance)) {
                output.putInt(instance.sprite.getResourceName().hashCode());
                instance.getPosition(tmpIVec3);
                output.putShort((short) tmpIVec3.x);
                output.putShort((short) tmpIVec3.y);
                output.putShort((short) tmpIVec3.z);
                output.putShort(instance.shadowId.id);
                outputBoolean(instance.jsonData.selfShadow);
                outputBoolean(instance.jsonData.mirrored);
                count++;
            }
        }
        if (count > 0) {
            output.putInt(Integer.MIN_VALUE);
            needsBuildShadowMesh = true;
        } else {
            output.position(rollback);
        }
    }

    /**
     * Each addBuild method appends its tag only when a recorded change asked for it.
     */
    void addBuildBVH() {
        if (needsBuildBVH) {
            output.putInt(Commands.BuildBVH.ordinal());
        }
    }

    void addBuildTopologyMesh() {
        if (needsBuildTopologyMesh) {
            output.putInt(Commands.BuildTopologyMesh.ordinal());
        }
    }

    void addBuildShadowMesh() {
        if (needsBuildShadowMesh) {
            output.putInt(Commands.BuildShadowMesh.ordinal());
        }
    }

    /**
     * Reflects changes recorded since the last flip().
     */
    boolean needsBuild() {
        return needsBuildBVH || needsBuildTopologyMesh || needsBuildShadowMesh;
    }

    /** DESERIALIZATION FUNCS (VoxelSection) */

    void deserialize() {
        // The lock covers only the swap; afterwards input belongs to the decoding thread.
        // input.flip() sets the limit to where the writer stopped and the position to 0, so the
        // loop reads exactly the recorded bytes.
        try {
            bufferLock.lock();
            ByteBuffer temp = cache; cache = input; input = temp;
            input.flip();
        } finally {
            bufferLock.unlock();
        }

        // Measured before decoding, so remaining() is the full size of the batch.
        maxBufferSizeUsed = Math.max(maxBufferSizeUsed, input.remaining());
        if (maxBufferSizeUsed > input.capacity() - 512) {
            GameStatics.log.warn("voxel section command buffer almost full");
        }

        // Build tags are only collected in the loop and executed after it, so any number of them
        // in one batch cause at most one build each, after every bake and cut has been applied.
        boolean buildBVH = false, buildTopologyMesh = false, buildShadowMesh = false;
        // Per-pass state: neither the tile set cache nor the Sprite2D offsets may carry over from
        // the previous batch.
        currentTileSet = null;
        sprite2DInputBufferPositions.clear();
        // Each decoder must consume exactly the bytes its writer produced, so that the next int
        // read is the following command's tag; changing a layout on one side only desynchronises
        // every later command.
        while (input.remaining() > 0) {
            Commands command = byOrdinal(input.getInt());
            switch (command) {
            case AddWallBatch: deserializeWallBatch(); break;
            case AddTileBatch: deserializeTileBatch(); break;
            case AddSpriteBatch: deserializeSpriteBatch(); break;
            case MoveSprite: deserializeMoveSprite(); break;
            case DeleteSprite: deserializeDeleteSprite(); break;
            case AddDecalBatch: deserializeDecalBatch(); break;
            case MoveDecal: deserializeMoveDecal(); break;
            case DeleteDecal: deserializeDeleteDecal(); break;
            case AddStaticSprite2DBatch: deserializeStaticSprite2DBatch(); break;
            case ClearWallHeightMap: deserializeClearWallHeightMap(); break;
            case BuildBVH: buildBVH = true; break;
            case BuildTopologyMesh: buildTopologyMesh = true; break;
            case BuildShadowMesh: buildShadowMesh = true; break;
            default: throw new GameRuntimeException("Invalid command type!");
            }
        }

        // deserialization functions
        if (buildBVH) deserializeBuildBVH();
        if (buildTopologyMesh) deserializeBuildTopologyMesh();
        if (buildShadowMesh) deserializeBuildShadowMesh();
    }

    /**
     * Height comes back as a signed byte, so values above 127 arrive negative; for example, 200
     * becomes -56.
     */
    private void deserializeWallBatch() {
        int height = input.get();
        while (true) {
            int x = input.getShort();
            if (x == Short.MIN_VALUE) break;
            tileXY.position.x = x;
            tileXY.position.y = input.getShort();
            section.bakeVoxelWall(height, tileXY.position);
        }
    }

    private void deserializeTileBatch() {
        int layerSortIndex = input.get();
        int tileSetResourceName = input.getInt();
        // Compares name hashes, so a batch for the same tile set as the previous one reuses
        // currentTileSet without a table lookup.
        if (currentTileSet == null || currentTileSet.getResourceName().hashCode() != tileSetResourceName) {
            currentTileSet = tileSetResources.get(tileSetResourceName);
        }
        tileSetXY.x = input.get();
        tileSetXY.y = input.get();
        while (true) {
            int tileHeight = input.get();
            // A height byte of Byte.MIN_VALUE is the terminator written by addTileBatch.
            if (tileHeight == Byte.MIN_VALUE) break;
            int tileNormalY = input.get();
            tileXY.position.x = input.getShort();
            tileXY.position.y = input.getShort();
            byte flags = input.get();
            boolean isSouthernWall = (flags & 0x01) != 0, isInnerWall = (flags & 0x02) != 0;
            section.bakeVoxelTile(layerSortIndex, currentTileSet, tileSetXY, tileXY, tileHeight, tileNormalY,
                    isSouthernWall, isInnerWall);
        }
    }

    private void deserializeSpriteBatch() {
        int layerSortIndex = input.get();
        VoxelSprite sprite = spriteResources.get(input.getInt());
        while (true) {
            int index = input.getInt();
            // addSpriteBatch ends with -1; any negative index is treated as the end.
            if (index < 0) break;
            spriteInstanceData.index = index;
            spriteInstanceData.position.x = input.getShort();
            spriteInstanceData.position.y = input.getShort();
            spriteInstanceData.position.z = input.getShort();
            spriteInstanceData.castShadow = getBoolean();
            section.bakeVoxelSprite(layerSortIndex, sprite, spriteInstanceData);
        }
    }

    /**
     * A move is applied as a cut at the old instance data followed by a bake at the new, with
     * spriteInstanceData reused for both.
     */
    private void deserializeMoveSprite() {
        int layerSortIndex = input.getInt();
        VoxelSprite sprite = spriteResources.get(input.getInt());
        spriteInstanceData.index = input.getInt();
        spriteInstanceData.position.x = input.getInt();
        spriteInstanceData.position.y = input.getInt();
        spriteInstanceData.position.z = input.getInt();
        spriteInstanceData.castShadow = getBoolean();
        section.cutVoxelSprite(layerSortIndex, sprite, spriteInstanceData);
        spriteInstanceData.index = input.getInt();
        spriteInstanceData.position.x = input.getInt();
        spriteInstanceData.position.y = input.getInt();
        spriteInstanceData.position.z = input.getInt();
        spriteInstanceData.castShadow = getBoolean();
        section.bakeVoxelSprite(layerSortIndex, sprite, spriteInstanceData);
    }

    private void deserializeDeleteSprite() {
        int layerSortIndex = input.getInt();
        VoxelSprite sprite = spriteResources.get(input.getInt());
        spriteInstanceData.index = input.getInt();
        spriteInstanceData.position.x = input.getInt();
        spriteInstanceData.position.y = input.getInt();
        spriteInstanceData.position.z = input.getInt();
        spriteInstanceData.castShadow = getBoolean();
        section.cutVoxelSprite(layerSortIndex, sprite, spriteInstanceData);
    }

    /**
     * Each record carries its own decal hash, so one batch can mix decals while sharing one layer
     * byte.
     */
    private void deserializeDecalBatch() {
        int layerSortIndex = input.get();
        while (true) {
            int hash = input.getInt();
            if (hash == Integer.MIN_VALUE) break;
            VoxelDecal decal = decalResources.get(hash);
            decalInstance.position.x = input.getShort();
            decalInstance.position.y = input.getShort();
            section.bakeDecal(layerSortIndex, decal, decalInstance);
        }
    }

    private void deserializeMoveDecal() {
        int layerSortIndex = input.getInt();
        VoxelDecal decal = decalResources.get(input.getInt());
        decalInstance.position.x = input.getInt();
        decalInstance.position.y = input.getInt();
        section.cutDecal(layerSortIndex, decal, decalInstance);
        decalInstance.position.x = input.getInt();
        decalInstance.position.y = input.getInt();
        section.bakeDecal(layerSortIndex, decal, decalInstance);
    }

    private void deserializeDeleteDecal() {
        int layerSortIndex = input.getInt();
        VoxelDecal decal = decalResources.get(input.getInt());
        decalInstance.position.x = input.getInt();
        decalInstance.position.y = input.getInt();
        section.cutDecal(layerSortIndex, decal, decalInstance);
    }

    /**
     * Only notes where the batch starts and skips over it, because Sprite2Ds go straight into the
     * shadow mesh, which is built only after the command loop.
     */
    private void deserializeStaticSprite2DBatch() {
        sprite2DInputBufferPositions.add(input.position());
        while (true) {
            int name = input.getInt();
            if (name == Integer.MIN_VALUE) {
                break;
            } else {
                // After the 4-byte hash, 10 bytes remain per record: three short coordinates, the
                // short shadow id and two flag bytes.
                input.position(input.position() + 10); // skip out of place data
            }
        }
    }

    /**
     * Replays each saved Sprite2D batch into meshData by moving input back to its saved offset.
     * This runs after the command loop, so moving the position cannot disturb the decoding of
     * other commands.
     */
    private void postDeserializeStaticSprite2DBatch(VoxelShadowMesh meshData) {
        for (int i = 0; i < sprite2DInputBufferPositions.size; ++i) {
            int bufferPos = sprite2DInputBufferPositions.get(i);
            input.position(bufferPos);
            while (true) {
                int name = input.getInt();
                if (name == Integer.MIN_VALUE) {
                    break;
                } else {
                    VoxelSprite2D sprite = sprite2DResources.get(name);
                    sprite2DInstancePosition.x = input.getShort();
                    sprite2DInstancePosition.y = input.getShort();
                    sprite2DInstancePosition.z = input.getShort();
                    sprite2DInstanceData.position = sprite2DInstancePosition;
                    short shadowId = input.getShort();
                    boolean selfShadow = getBoolean();
                    sprite2DInstanceData.mirrored = getBoolean();
                    // A self-shadowing sprite is passed shadow id 0 instead of its stored id.
                    meshData.addStaticSprite2D(sprite, sprite2DInstanceData, selfShadow ? 0 : shadowId,
                            section.shadowAabb);
                }
            }
        }
    }

    private void deserializeClearWallHeightMap() {
        section.clearWallHeightMap();
    }

    private void deserializeBuildBVH() {
        section.buildBVH();
    }

    /**
     * The mesh is built without holding the pool lock and then published under it; an earlier
     * result that was never fetched goes back to the pool and is replaced, so only the newest
     * build is uploaded.
     */
    private void deserializeBuildTopologyMesh() {
        MeshDataSync<VoxelSpriteTopologyMesh> sync = obtainTopologyMesh();
        // Sprites are sampled from the section's Default view.
        sync.meshData.build(section, sync.chunkCache,
                section.views[VoxelSectionView.Type.Default.ordinal()].sprites::sample);
        synchronized (topologyMeshDataPool) {
            if (topologyMeshSync != null) topologyMeshDataPool.free(topologyMeshSync);
            topologyMeshSync = sync;
        }
    }

    /**
     * Uploads the pending topology mesh, or clears the target mesh when the built data has nothing
     * to upload, then returns the data to the pool. When no build is pending it returns at once
     * and leaves the target mesh as it is.
     */
    void fetchTopologyMesh(VoxelMeshObject mesh) {
        synchronized (topologyMeshDataPool) {
            if (topologyMeshSync == null) {
                return;
            } else {
                if (topologyMeshSync.meshData.needsUpload()) {
                    mesh.upload(new VoxelMeshBase[] {topologyMeshSync.meshData});
                } else {
                    mesh.clear();
                }
                topologyMeshDataPool.free(topologyMeshSync);
                topologyMeshSync = null;
            }
        }
    }

    /**
     * Busy-waits, retaking the pool lock on each attempt, until obtain returns an object from the
     * pool shared by all command buffers.
     */
    private static MeshDataSync<VoxelSpriteTopologyMesh> obtainTopologyMesh() {
        boolean spin = true;
        MeshDataSync<VoxelSpriteTopologyMesh> mesh;
        do {
            synchronized (topologyMeshDataPool) {
                mesh = topologyMeshDataPool.obtain();
                if (mesh != null) {
                    // Pooled meshes keep data from earlier builds, so each one is cleared before
                    // reuse.
                    mesh.meshData.clear();
                    spin = false;
                }
            }
        } while (spin);
        return mesh;
    }

    /**
     * Combines the ShadowTiles view, the ShadowSprites view and the static Sprite2D batches
     * recorded in this pass, in that order.
     */
    private void deserializeBuildShadowMesh() {
        MeshDataSync<VoxelShadowMesh> sync = obtainShadowMesh();
        sync.meshData.resetVerticesMap();
        sync.meshData.addSectionView(section.views[VoxelSectionView.Type.ShadowTiles.ordinal()], sync.chunkCache);
        sync.meshData.addSectionViewSprites(section.views[VoxelSectionView.Type.ShadowSprites.ordinal()]);
        postDeserializeStaticSprite2DBatch(sync.meshData); // post-add sprite2Ds
        synchronized (shadowMeshDataPool) {
            if (shadowMeshSync != null) shadowMeshDataPool.free(shadowMeshSync);
            shadowMeshSync = sync;
        }
    }

    /**
     * Same hand-off as fetchTopologyMesh, guarded by the shadow pool's lock.
     */
    void fetchShadowMesh(VoxelMeshObject mesh) {
        synchronized (shadowMeshDataPool) {
            if (shadowMeshSync == null) {
                return;
            } else {
                if (shadowMeshSync.meshData.needsUpload()) {
                    mesh.upload(new VoxelMeshBase[] {shadowMeshSync.meshData});
                } else {
                    mesh.clear();
                }
                shadowMeshDataPool.free(shadowMeshSync);
                shadowMeshSync = null;
            }
        }
    }

    /**
     * Same spin as obtainTopologyMesh, on the shadow pool.
     */
    private static MeshDataSync<VoxelShadowMesh> obtainShadowMesh() {
        boolean spin = true;
        MeshDataSync<VoxelShadowMesh> mesh;
        do {
            synchronized (shadowMeshDataPool) {
                mesh = shadowMeshDataPool.obtain();
                if (mesh != null) {
                    mesh.meshData.clear();
                    spin = false;
                }
            }
        } while (spin);
        return mesh;
    }

    /**
     * Linear search over the cached constants; any int that is not a valid ordinal, such as one
     * read from a misaligned position, throws.
     */
    private Commands byOrdinal(int ordinal) {
        for (Commands command : commands) {
            if (command.ordinal() == ordinal) {
                return command;
            }
        }
        throw new GameRuntimeException("Invalid enum!");
    }

    /**
     * Booleans take one byte, 1 for true and 0 for false; getBoolean treats any non-zero byte as
     * true.
     */
    private void outputBoolean(boolean value) {
        output.put((byte) (value ? 1 : 0));
    }

    private boolean getBoolean() {
        return input.get() != 0;
    }
}
