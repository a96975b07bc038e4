/*
 * Serializable wrapper for a tile grid coordinate, stored in JSON under "tile".
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;

@JsonSerializable
public class VoxelTilePosition {
    public @JsonSerialize(name = "tile") IntVector2 position = new IntVector2();
}
