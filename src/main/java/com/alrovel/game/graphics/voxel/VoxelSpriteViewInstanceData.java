/*
 * JSON model for a placed sprite view: the view index under "view-index", a position, and a shadow
 * flag that a property dialog also exposes.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;

@JsonSerializable
@ObjectPropertyDialog(name = "Object")
public class VoxelSpriteViewInstanceData<T extends VoxelSpriteViewInstanceData> {
    @JsonSerialize(name = "view-index") public int index;
    @JsonSerialize public IntVector3 position = new IntVector3();
    @JsonSerialize @ObjectProperty(label = "Cast Shadow") public boolean castShadow = true;

    public VoxelSpriteViewInstanceData() {
        // for json
    }

    /**
     * Copies position so the caller's vector is not shared with this data.
     */
    public VoxelSpriteViewInstanceData(int index, IntVector3 position, boolean castShadow) {
        this.index = index;
        this.position = new IntVector3(position);
        this.castShadow = castShadow;
    }

    /**
     * Gives the target its own copy of position.
     */
    protected void copy(T to) {
        to.index = index;
        to.position = new IntVector3(position);
        to.castShadow = castShadow;
    }

    /**
     * Compares only the index, the position and the shadow flag, so any subclass fields are
     * ignored unless a subclass overrides this.
     */
    public boolean equals(Object obj) {
        if((obj == null) || !(obj instanceof VoxelSpriteViewInstanceData)) {
            return false;
        }
        VoxelSpriteViewInstanceData other = (VoxelSpriteViewInstanceData) obj;
        return (index == other.index) && position.equals(other.position) && (castShadow == other.castShadow);
    }
}
