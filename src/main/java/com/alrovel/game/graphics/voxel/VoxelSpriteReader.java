/*
 * Reads a sprite blob in a fixed order: marker 127 and the main voxel scene, marker 128 and its
 * shadow mesh, then view chunks each led by a view index until marker 255. One bounding box is
 * refilled by every scene read.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.IntBoundingBox;
import com.alrovel.game.assets.BinaryBlobReader;
import com.alrovel.game.graphics.voxel.memory.VoxelCacheMemory;

import java.io.IOException;

class VoxelSpriteReader extends BinaryBlobReader {

    VoxelSpriteReader(FileHandle file) {
        super(file);
    }

    void read(VoxelSprite sprite, VoxelCacheMemory cacheMemory) throws IOException {
        IntBoundingBox shadowAabb = new IntBoundingBox();
        int index = readByte();
        // A wrong marker aborts with IllegalStateException, leaving the sprite partly filled.
        if (index != 127) throw new IllegalStateException();
        sprite.scene = new VoxelSceneReader(this).read(shadowAabb, cacheMemory);
        index = readByte();
        if (index != 128) throw new IllegalStateException();
        sprite.shadowMeshData = new VoxelShadowMesh();
        VoxelMeshReader.read(sprite.shadowMeshData, shadowAabb, this);
        sprite.shadowMeshData.setAabb(shadowAabb);
        // view chunks follow until the 255 end marker
        while (true) {
            index = readByte();
            if (index == 255) break;
            VoxelSpriteView spriteView = sprite.getView(index);
            spriteView.scene = new VoxelSceneReader(this).read(shadowAabb, cacheMemory);
            // Copied because the next scene read overwrites shadowAabb.
            spriteView.shadowAabb = new IntBoundingBox(shadowAabb);
            spriteView.calculateFootprint();
        }
    }
}
