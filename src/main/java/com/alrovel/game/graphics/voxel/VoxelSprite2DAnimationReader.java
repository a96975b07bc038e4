/*
 * Restores precomputed shadow meshes into an already built animation from a binary blob. The blob
 * holds a sharing flag, a mesh count as one byte, and then that many mesh records. With sharing,
 * only frame 0 is read, and every later frame reuses its mesh and box.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.IntBoundingBox;
import com.alrovel.game.assets.BinaryBlobReader;

import java.io.IOException;

class VoxelSprite2DAnimationReader extends BinaryBlobReader {
    VoxelSprite2DAnimationReader(FileHandle file) {
        super(file);
    }

    void read(VoxelSprite2DAnimation animation) throws IOException {
        final int numFrames = animation.getNumberOfAnimationFrames();
        boolean shareShadowMeshData = readBoolean();

        if (!shareShadowMeshData) {
            int numFramesCheck = readByte();
            // The stored count must equal the animation's frame count, or loading stops with an
            // IllegalStateException.
            if (numFramesCheck != numFrames) {
                throw new IllegalStateException();
            }

            for(int i = 0; i < numFrames; ++i) {
                VoxelSprite2DAnimationFrame frame = animation.getFrame(i);
                frame.loadShadowMesh(this);
            }
        } else {
            int numFramesCheck = readByte();
            if (numFramesCheck != 1) {
                throw new IllegalStateException();
            }

            VoxelSprite2DAnimationFrame frame = animation.getFrame(0);
            frame.loadShadowMesh(this);

            VoxelSprite2DShadowMesh shadowMesh = frame.getShadowMeshData();
            IntBoundingBox sharedAabb = new IntBoundingBox(frame.getAabb());

            // Each later frame takes frame 0's mesh, whose own box becomes the frame's box. That
            // box is then overwritten with a copy of frame 0's loaded box.
            for(int i = 1; i < numFrames; ++i) {
                frame = animation.getFrame(i);
                frame.setShadowMeshData(shadowMesh);
                frame.getAabb().set(sharedAabb);
            }
        }
    }
}
