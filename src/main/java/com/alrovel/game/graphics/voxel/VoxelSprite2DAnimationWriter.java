/*
 * Writes an animation's shadow meshes in the layout the reader expects: a sharing flag, a mesh
 * count byte, then the mesh records. With sharing, only frame 0's mesh is written, with a count of
 * 1. I/O failures are rethrown as GdxRuntimeException.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.game.assets.BinaryBlobWriter;

import java.io.IOException;

public class VoxelSprite2DAnimationWriter extends BinaryBlobWriter {
    public VoxelSprite2DAnimationWriter(FileHandle outputPath) throws IOException {
        super(outputPath);
    }

    /**
     * The sharing flag is taken from the caller, not from the animation's data. The reader,
     * however, checks the count against the animation's own frames.
     */
    public void write(VoxelSprite2DAnimation animation, boolean shareShadowMeshData, boolean useSharedIndexData) {
        try {
            final int numFrames = animation.getNumberOfAnimationFrames();
            writeBoolean(shareShadowMeshData);

            if (!shareShadowMeshData) {
                writeByte(numFrames);

                for(int i = 0; i < numFrames; ++i) {
                    VoxelSprite2DAnimationFrame frame = animation.getFrame(i);
                    VoxelMeshWriter.write(frame.getShadowMeshData(), frame.getAabb(), useSharedIndexData, this);
                }
            } else {
                writeByte(1);
                VoxelSprite2DAnimationFrame frame = animation.getFrame(0);

                VoxelMeshWriter.write(frame.getShadowMeshData(), frame.getAabb(), useSharedIndexData, this);
            }

        } catch (IOException e) {
            throw new GdxRuntimeException(e);
        }
    }
}
