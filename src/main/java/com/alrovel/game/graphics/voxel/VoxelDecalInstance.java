/*
 * Serializable placement of a decal that holds only an integer 2D position. The copy constructor
 * copies the values into this object's own vector, and equality compares only the positions.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;

@JsonSerializable
public class VoxelDecalInstance {
    @JsonSerialize
    public IntVector2 position = new IntVector2();

    public VoxelDecalInstance() {}
    public VoxelDecalInstance(VoxelDecalInstance other) {
        position.set(other.position);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj != null && obj instanceof VoxelDecalInstance)
            return position.equals(((VoxelDecalInstance) obj).position);

        return false;
    }
}
