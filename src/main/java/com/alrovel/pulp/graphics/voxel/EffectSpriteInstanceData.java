/*
 * Holds the serialized state of a placed effect sprite and adds an attribute container to the base
 * data. Copying fills the base fields first, then carries the attributes over through getCopy.
 */
package com.alrovel.pulp.graphics.voxel;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstanceData;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;

/**
 * Data of a placeable instance of an effect sprite.
 */
public class EffectSpriteInstanceData extends EffectSprite2DInstanceData<EffectSpriteInstanceData> {

    @ObjectProperty(sortIndex = 99) @JsonSerialize
    public AttributeContainer attributes = new AttributeContainer(EffectSpriteInstance.class);

    public EffectSpriteInstanceData() {
    }

    public EffectSpriteInstanceData(EffectSpriteInstanceData instanceData) {
        // Copying runs from the argument into this new object.
        instanceData.copy(this);
    }

    @Override
    protected void copy(EffectSpriteInstanceData to) {
        super.copy(to);
        to.attributes = attributes.getCopy();
    }
}
