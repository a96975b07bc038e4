/*
 * Maps the JSON data for a single animation frame: timing overrides, shadow mesh rotation, scale
 * and offsets, alternate depth settings, and a metadata map keyed by name. The string constants
 * are the keys looked up in that map, such as the base line used for footprints and the anchor
 * point used for the sprite's offset. Fields equal to their defaults are left out when written.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;

@JsonSerializable
public class VoxelSprite2DAnimationFrameData implements AnnotatedJsonObject {
    // for setting map pixel length and depth in the metadata
    public static final String BaseLine = "BaseLine";
    /**
     * Keys into metaData, alongside BaseLine and SpriteAnchorPoint.
     */
    public static final String ShadowExtrude = "Extrude";
    public static final String ShadowDepthScale = "DepthScale";
    public static final String SpriteAnchorPoint = "AnchorPoint";

    public static final int defaultDepthScale = 8;
    public static final int minDepthMapValue = 32;
    public static final int maxDepthMapValue = 255;

    // for non-standard frame timings and time-delta min/max
    @JsonSerialize(writeIfDefaultValue=false, defaultIntValue=-1)
    public int frameTime = -1;
    /**
     * -1 marks an unset value and is omitted on write.
     */
    @JsonSerialize(writeIfDefaultValue=false, defaultIntValue=-1)
    public int frameTimeMax = -1;

    // shadow rotations
    @JsonSerialize(writeIfDefaultValue=false)
    public float shadowMeshRotate = 0.0f;
    @JsonSerialize(writeIfDefaultValue=false, defaultFloatValue=1.0f)
    public float shadowMeshScale = 1.0f;
    /**
     * These vectors stay null when absent from the JSON. The animation's getters substitute zero
     * for them.
     */
    @JsonSerialize(createIfNull=false)
    public Vector2 shadowMeshAnchorOffset;
    @JsonSerialize(createIfNull=false)
    public Vector2 shadowMeshPositionOffset;

    // for sprites that contain alternate depth maps to be used instead of the standard depth map
    @JsonSerialize(writeIfDefaultValue=false)
    public boolean spriteDepthWrite = false;
    @JsonSerialize(createIfNull=false)
    public Vector2 spriteDepthRange;

    // meta data
    @JsonSerialize(name="meta-data", map=@JsonMap(map=ObjectMap.class, key=String.class, value=MetaData.class)) public ObjectMap<String, MetaData> metaData;

    public VoxelSprite2DAnimationFrameData() {
    }

    /**
     * Vectors are copied into new instances, so the copy can be changed without touching the
     * source.
     */
    public VoxelSprite2DAnimationFrameData(VoxelSprite2DAnimationFrameData other) {
        this.frameTime = other.frameTime;
        this.frameTimeMax = other.frameTimeMax;
        this.shadowMeshRotate = other.shadowMeshRotate;
        this.shadowMeshScale = other.shadowMeshScale;
        this.shadowMeshAnchorOffset = (other.shadowMeshAnchorOffset != null) ? new Vector2(other.shadowMeshAnchorOffset) : null;
        this.shadowMeshPositionOffset = (other.shadowMeshPositionOffset != null) ? new Vector2(other.shadowMeshPositionOffset) : null;
        this.spriteDepthWrite = other.spriteDepthWrite;
        this.spriteDepthRange = (other.spriteDepthRange != null) ? new Vector2(other.spriteDepthRange) : null;
    }

    /**
     * Both hooks are required by AnnotatedJsonObject and do nothing here.
     */
    @Override public void onJsonWrite() { }
    @Override public void onJsonRead() { }
}
