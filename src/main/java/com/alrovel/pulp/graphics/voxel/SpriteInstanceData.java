/*
 * Holds the serialized state of a placed 2D voxel sprite, extending the base data with an
 * attribute container owned by SpriteInstance by default. The copy constructor fills this new
 * object from the argument through copy. copy runs the base copy first and then swaps in
 * attributes.getCopy().
 */
package com.alrovel.pulp.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceData;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;

/**
 * A placeable instance of a sprite.
 */
public class SpriteInstanceData extends VoxelSprite2DInstanceData<SpriteInstanceData> {

    @ObjectProperty(sortIndex = 99) @JsonSerialize
    public AttributeContainer attributes = new AttributeContainer(SpriteInstance.class);

    public SpriteInstanceData() {
    }

    public SpriteInstanceData(SpriteInstanceData instanceData) {
        instanceData.copy(this);
    }

    public SpriteInstanceData(IntVector3 position, boolean castShadow, boolean selfShadow, boolean mirrored,
                              boolean flipped, float rotate, boolean occluder) {
        // Only base fields are passed up; attributes keeps the field default.
        super(position, castShadow, selfShadow, mirrored, flipped, rotate, occluder);
    }

    @Override
    protected void copy(SpriteInstanceData to) {
        super.copy(to);
        to.attributes = this.attributes.getCopy();
    }
}
