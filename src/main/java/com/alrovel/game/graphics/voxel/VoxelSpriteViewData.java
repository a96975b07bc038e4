/*
 * Serialized state of one sprite view: its index and rotation angle, its location and size in the
 * sprite sheet, normal map offsets stored under "normal-map-offset", and an aabb that
 * VoxelSpriteView.transform overwrites.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;

@JsonSerializable(encodeFP = true)
public class VoxelSpriteViewData {
    @JsonSerialize public int index;
    @JsonSerialize public float angle;
    
    @JsonSerialize public IntVector2 xy = new IntVector2();
    @JsonSerialize public IntVector2 size = new IntVector2();
    
    @JsonSerialize(name = "normal-map-offset") public Vector2 normalMapOffsets = new Vector2();
    
    @JsonSerialize public IntBoundingBox aabb = new IntBoundingBox();
    
}
