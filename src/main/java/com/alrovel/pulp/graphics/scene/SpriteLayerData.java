/*
 * Time-of-day layer that holds sprite instances grouped by sprite set name. forEach looks each
 * name up in Graphics.assets.spriteData and passes the sprite with its instance array to a
 * callback. relocate is built on forEach, and getContentCount adds up the instances in every set,
 * resolved or not.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.pulp.game.scene.RoomLayerDataQuery;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

public class SpriteLayerData extends TimeOfDayLayerData implements RoomLayerDataQuery {

    @JsonSerializable
    public static class Set {
        @JsonSerialize(name = "name")                                                                               public String setName;
        @JsonSerialize(array = @JsonArray(value = SpriteInstanceData.class, ordered = false))                       public Array<SpriteInstanceData> sprites = new Array<>();
    }

    @JsonSerialize(name = "layerSets", array = @JsonArray(value = Set.class, ordered = false))                          public Array<Set> sets = new Array<>();

    public int getContentCount() {
        int count = 0;
        for (Set v : sets) {
            count += v.sprites.size;
        }
        return count;
    }

    /**
     * Offsets each instance by pos in x and y and leaves z unchanged; because it goes through
     * forEach, instances in sets whose sprite cannot be found are not moved.
     */
    public void relocate(final IntVector2 pos) {
        forEach((sprite, instances) -> Iterables.forEach(instances, i -> i.position.add(pos.x, pos.y, 0)));
    }

    public void forEach(BiConsumer<VoxelSprite2D, Array<SpriteInstanceData>> fn) {
        Iterables.forEach(sets, set -> {
            final VoxelSprite2D sprite = Graphics.assets.spriteData.get(set.setName);
            // Unknown set names are logged and skipped, so fn only sees sprites that were found.
            if (sprite == null) {
                Graphics.log.error("No sprite data found for: {}", set.setName);
                return;
            }

            fn.accept(sprite, set.sprites);
        });
    }
}
