/*
 * Holds the serialized state of a placed voxel object: the base view data plus an attribute
 * container whose default owner class is ObjectInstance. Copying runs the base fields first, then
 * replaces the container with attributes.getCopy().
 */
package com.alrovel.pulp.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewInstanceData;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;

/**
 * A placeable instance of a game object.
 */
public class ObjectInstanceData extends VoxelSpriteViewInstanceData<ObjectInstanceData> {

    @JsonSerialize @ObjectProperty(sortIndex = 99)
    public AttributeContainer attributes = new AttributeContainer(ObjectInstance.class);

    public ObjectInstanceData() {
    }

    public ObjectInstanceData(ObjectInstanceData other) {
        other.copy(this);
    }

    public ObjectInstanceData(int index, IntVector3 position, boolean castShadow) {
        // Only base fields are passed up; attributes keeps the field's fresh default container.
        super(index, position, castShadow);
    }

    @Override
    protected void copy(ObjectInstanceData to) {
        super.copy(to);
        to.attributes = this.attributes.getCopy();
    }
}
