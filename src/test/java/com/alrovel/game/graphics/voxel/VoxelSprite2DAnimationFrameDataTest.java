/*
 * Writes a frame data JSON file to a temporary folder and reads it back. The check is that the
 * shadow anchor offset keeps both of its coordinates when spriteDepthWrite is also set.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.assertEquals;

class VoxelSprite2DAnimationFrameDataTest {

    /** The sprite mesh builder saves the anchor offset it was given together with spriteDepthWrite true. */
    @Test
    void aLoadedShadowAnchorOffsetKeepsItsX(@TempDir File folder) throws IOException {
        FileHandle file = new FileHandle(new File(folder, "frame.json"));
        // Passing false overwrites the file instead of appending; the integer values in the JSON
        // are compared as floats.
        file.writeString("{ \"shadowMeshAnchorOffset\": { \"x\": 3, \"y\": -2 }, \"spriteDepthWrite\": true }", false);
        VoxelSprite2DAnimationFrameData frame = AnnotatedJson.read(file, VoxelSprite2DAnimationFrameData.class, json -> { });
        assertEquals(3f, frame.shadowMeshAnchorOffset.x);
        assertEquals(-2f, frame.shadowMeshAnchorOffset.y);
    }
}
