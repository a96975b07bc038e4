/*
 * Serializes a sprite into a binary blob in a fixed order. It writes a leading byte, the source
 * scene, a second byte, the shadow mesh with its bounding box, then each view's index byte
 * followed by that view's scene, and a closing byte.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.IntBoundingBox;
import com.alrovel.game.assets.BinaryBlobWriter;

import java.io.IOException;

public class VoxelSpriteWriter extends BinaryBlobWriter {

    public VoxelSpriteWriter(FileHandle outputPath) throws IOException {
        super(outputPath);
    }

    public void write(VoxelSprite sprite) throws IOException {
        writeByte(127);
        new VoxelSceneWriter(this).write(null, sprite.scene);
        writeByte(128);
        VoxelShadowMesh shadowMeshData = sprite.getShadowMeshData();
        VoxelMeshWriter.write(shadowMeshData, shadowMeshData.getAabb(new IntBoundingBox()), false, this);
        for(VoxelSpriteView view : sprite.getViews()) {
            writeByte(view.getIndex());
            // Needs transform to have run for every view, since shadowAabb and scene are unset
            // before then.
            new VoxelSceneWriter(this).write(view.shadowAabb, view.scene);
        }
        writeByte(255);
    }
}
