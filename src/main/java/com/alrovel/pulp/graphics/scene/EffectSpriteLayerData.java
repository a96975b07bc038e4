/*
 * Time-of-day room layer that holds effect sprite instances grouped by sprite set name, plus a
 * blend mode and a sort orientation shown in the property dialog. forEach resolves each set name
 * to effect sprite data in Graphics.assets and passes the sprite with that set's instance list to
 * the action. relocate builds on forEach.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.pulp.game.scene.RoomLayerDataQuery;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;

@ObjectPropertyDialog(name = "Effect Sprite Layer")
public class EffectSpriteLayerData extends TimeOfDayLayerData implements RoomLayerDataQuery {

    public enum SortMode {
        XY, XZ
    }

    @JsonSerializable
    public static class Set {

        @JsonSerialize(name = "name")
        public String setName;

        @JsonSerialize(array = @JsonArray(value = EffectSpriteInstanceData.class, ordered = false))
        public Array<EffectSpriteInstanceData> effectSprites = new Array<>();
    }

    /**
     * Serialized under a hyphenated key. sortIndex places it after earlier properties in the
     * dialog.
     */
    @JsonSerialize(name = "blend-mode")
    @ObjectProperty(label = "Blend Mode", sortIndex = 2)
    public EffectSpriteBlendMode blendMode = EffectSpriteBlendMode.Additive;

    @JsonSerialize(name = "sort-mode")
    @ObjectProperty(label = "Sort Orientation", sortIndex = 3)
    public SortMode sortMode = SortMode.XY;

    @JsonSerialize(name = "layerSets", array = @JsonArray(value = Set.class, ordered = false))
    public Array<Set> sets = new Array<>();

    @Override
    public int getContentCount() {
        // Counts the instances in every set, including sets whose sprite data can't be found.
        int count = 0;
        for(Set set : sets) {
            count += set.effectSprites.size;
        }
        return count;
    }

    public void relocate(IntVector2 offset) {
        // Goes through forEach, so only sets with known sprite data are moved. For example, an
        // offset of (2, -1) adds 2 to x and -1 to y of each instance.
        forEach((sprite, instances) -> {
            Iterables.forEach(instances, instance -> {
                instance.position.add(offset.x, offset.y);
            });
        });
    }

    public void forEach(BiConsumer<EffectSprite2D, Array<EffectSpriteInstanceData>> action) {
        Iterables.forEach(sets, set -> {
            EffectSprite2D effectSprite = Graphics.assets.effectSpriteData.get(set.setName);
            // A set without sprite data is logged and skipped. Returning only ends this iteration,
            // so the remaining sets are still visited.
            if(effectSprite == null) {
                Graphics.log.error("No sprite data found for: {}", set.setName);
                return;
            }
            action.accept(effectSprite, set.effectSprites);
        });
    }
}
