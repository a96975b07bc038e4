/*
 * Maps the JSON description of an animation strip: the frame size in pixels, the per-frame data,
 * and flags for building, sharing and baking shadow data.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;

@JsonSerializable
public class VoxelSprite2DAnimationData {
    @JsonSerialize public int width;
    @JsonSerialize public int height;
    @JsonSerialize(array = @JsonArray(VoxelSprite2DAnimationFrameData.class)) public Array<VoxelSprite2DAnimationFrameData> frames;

    /**
     * Read and written under the key "shadowData". It defaults to true and is omitted from output
     * while it is true.
     */
    @JsonSerialize(name="shadowData", writeIfDefaultValue=false, defaultBooleanValue=true)
    public boolean buildShadowData = true;
    @JsonSerialize(writeIfDefaultValue=false)
    public boolean shareShadowData = false;

    @JsonSerialize(writeIfDefaultValue=false)
    public boolean disallowBake = false;
}
