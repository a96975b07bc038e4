/*
 * Represents one animation frame: its timing, its slice of the color-index map, and its shadow
 * mesh with bounding box. The mesh arrives in one of three ways: it is generated from a depth
 * slice, read from a binary blob, or assigned from a mesh built elsewhere. The owning animation
 * and its reader and writer address frames by index and go through these methods.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntBoundingBox;
import com.alrovel.game.assets.BinaryBlobReader;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

import java.io.IOException;

class VoxelSprite2DAnimationFrame {
    /**
     * Copied from frameTime and frameTimeMax, where -1 means the value was absent in the JSON.
     */
    int timeDeltaMinMs;
    int timeDeltaMaxMs;

    private PixmapRegion colorIndexMap;
    private VoxelSprite2DShadowMesh shadowMeshData;
    private IntBoundingBox aabb;

    VoxelSprite2DAnimationFrame(PixmapRegion colorIndexMap, VoxelSprite2DAnimationFrameData frameData) {
        this.colorIndexMap = colorIndexMap;
        this.timeDeltaMinMs = frameData.frameTime;
        this.timeDeltaMaxMs = frameData.frameTimeMax;
    }

    /**
     * The box is copied from the new mesh, so it is independent of the mesh's own box. Returns the
     * mesh's vertex map reduction, which the animation averages over all frames.
     */
    int generateShadowMesh(PixmapRegion depthMap, VoxelSprite2DAnimationFrameData frameData, VoxelCacheMemory cacheMemory, String outputName) {
        shadowMeshData = new VoxelSprite2DShadowMesh(colorIndexMap, depthMap, frameData, cacheMemory, outputName);
        aabb = new IntBoundingBox(shadowMeshData.aabb);
        return shadowMeshData.getVerticesMapReduction();
    }

    void loadShadowMesh(BinaryBlobReader reader) throws IOException {
        shadowMeshData = new VoxelSprite2DShadowMesh();
        aabb = new IntBoundingBox();
        VoxelMeshReader.read(shadowMeshData, aabb, reader);
    }

    /**
     * Unlike generateShadowMesh, this keeps a reference to the mesh's own box. Every frame given
     * the same mesh therefore shares one box object.
     */
    void setShadowMeshData(VoxelSprite2DShadowMesh shadowMeshData) {
        this.shadowMeshData = shadowMeshData;
        this.aabb = shadowMeshData.aabb;
    }

    void setSharedShadowMeshData(VoxelSprite2DAnimationFrame other) {
        this.shadowMeshData = other.shadowMeshData;
        this.aabb = other.aabb;
    }

    IntBoundingBox getAabb() {
        return aabb;
    }

    /**
     * Fills the caller's region rather than allocating a new one, and returns it for chaining.
     */
    PixmapRegion getPixmapRegion(PixmapRegion region) { region.setRegion(colorIndexMap); return region; }

    void getTextureRegion(TextureRegion region) {
        colorIndexMap.getRegion(region);
    }

    VoxelSprite2DShadowMesh getShadowMeshData() {
        return shadowMeshData;
    }
}
