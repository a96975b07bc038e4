/*
 * Serializable state of one placed effect sprite, with tint, occlude and height editable through
 * the property dialog. Defaults are white, occluding and height 16; position and dimensions start
 * null until set. The copy constructor and copy() give the target its own vectors and copy the
 * tint values rather than sharing objects.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;

@JsonSerializable
@ObjectPropertyDialog(name = "Effect Sprite")
public class EffectSprite2DInstanceData<T extends EffectSprite2DInstanceData> {

    @JsonSerialize public IntVector2    position;
    @JsonSerialize public IntVector2    dimensions;
    @JsonSerialize @ObjectProperty(label = "Tint",          sortIndex = 0) public Color      tint = new Color(Color.WHITE);
    @JsonSerialize @ObjectProperty(label = "Occlude",       sortIndex = 1) public boolean    occlude = true;
    @JsonSerialize @ObjectProperty(label = "Height",        sortIndex = 2) public int        height = 16;

    public EffectSprite2DInstanceData() {

    }

    /**
     * The source must have non-null position and dimensions.
     */
    public EffectSprite2DInstanceData(T other) {
        this.position = new IntVector2(other.position);
        this.dimensions = new IntVector2(other.dimensions);
        tint.set(other.tint);
        occlude = other.occlude;
        height = other.height;
    }

    /**
     * Writes into the target's own tint object, so the target's tint must be non-null.
     */
    protected void copy(T to) {
        to.position = new IntVector2(position);
        to.dimensions = new IntVector2(dimensions);
        to.tint.set(tint);
        to.occlude = occlude;
        to.height = height;
    }

    /**
     * Tint is not compared; this object's position and dimensions must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof EffectSprite2DInstanceData) {
            EffectSprite2DInstanceData other = (EffectSprite2DInstanceData)obj;
            return position.equals(other.position) &&
                   dimensions.equals(other.dimensions) &&
                   occlude == other.occlude &&
                   height == other.height;
        }
        return false;
    }
}
