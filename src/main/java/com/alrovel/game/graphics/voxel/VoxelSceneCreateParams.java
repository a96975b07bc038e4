/*
 * Bundles the resources a VoxelScene is created with and hands out cache memory slots in
 * round-robin order. Every copy made through the copy constructor shares the same array. Each copy
 * also advances the source's index, so successive copies take successive slots.
 */
package com.alrovel.game.graphics.voxel;

import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;
import com.alrovel.game.resources.ResourceTable;

public class VoxelSceneCreateParams {
    private final VoxelCacheMemory[] cacheMemory;
    private int cacheMemoryIndex;
    final ResourceTable<VoxelTileSet> tileSets;
    final ResourceTable<VoxelSprite> sprites;
    final ResourceTable<VoxelDecal> decals;
    final ResourceTable<VoxelSprite2D> sprites2D;
    final int commandBufferSize;

    /**
     * Single-slot form: all resource tables are null, the command buffer size is 0, and copies
     * always stay on slot 0.
     */
    VoxelSceneCreateParams(VoxelCacheMemory cacheMemory) {
        this.cacheMemory = new VoxelCacheMemory[]{ cacheMemory };
        cacheMemoryIndex = 0;
        tileSets = null;
        sprites = null;
        decals = null;
        sprites2D = null;
        commandBufferSize = 0;
    }

    VoxelSceneCreateParams(VoxelSceneCreateParams other) {
        cacheMemory = other.cacheMemory;
        // Mutates the source before copying it. With three slots, the public constructor starts at
        // index 2, so copies get slot 0, then 1, then 2, then 0 again.
        other.cacheMemoryIndex = (other.cacheMemoryIndex + 1) % other.cacheMemory.length;
        cacheMemoryIndex = other.cacheMemoryIndex;
        tileSets = other.tileSets;
        sprites = other.sprites;
        decals = other.decals;
        sprites2D = other.sprites2D;
        commandBufferSize = other.commandBufferSize;
    }

    public VoxelSceneCreateParams(VoxelCacheMemory[] cacheMemory, ResourceTable<VoxelTileSet> tileSets, ResourceTable<VoxelSprite> sprites, ResourceTable<VoxelDecal> decals, ResourceTable<VoxelSprite2D> sprites2D, int commandBufferSize) {
        this.cacheMemory = cacheMemory;
        cacheMemoryIndex = cacheMemory.length - 1;
        this.tileSets = tileSets;
        this.sprites = sprites;
        this.decals = decals;
        this.sprites2D = sprites2D;
        this.commandBufferSize = commandBufferSize;
    }

    VoxelCacheMemory getCacheMemory() {
        return cacheMemory[cacheMemoryIndex];
    }

    void resetCacheMemory() {
        cacheMemory[cacheMemoryIndex].reset();
    }
}
