/*
 * Room layer that holds object instances grouped by voxel sprite set name. forEach looks each set
 * name up in Graphics.assets.objectData and passes the sprite, unchecked, together with that set's
 * instances to the action. relocate moves every instance by the offset in x and y and leaves z
 * unchanged.
 */
package com.alrovel.pulp.graphics.scene;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.pulp.game.scene.RoomLayerData;
import com.alrovel.pulp.game.scene.RoomLayerDataQuery;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.voxel.ObjectInstanceData;

public class ObjectLayerData extends RoomLayerData implements RoomLayerDataQuery {

    @JsonSerializable
    public static class Set {

        @JsonSerialize(name = "name")
        public String setName;

        @JsonSerialize(array = @JsonArray(value = ObjectInstanceData.class, ordered = false))
        public Array<ObjectInstanceData> objects = new Array<>();
    }

    @JsonSerialize(name = "object-sets", array = @JsonArray(value = Set.class, ordered = false))
    public Array<Set> sets = new Array<>();

    @Override
    public int getContentCount() {
        // Counts the instances across all sets.
        int count = 0;
        for(Set set : sets) {
            count += set.objects.size;
        }
        return count;
    }

    public void relocate(IntVector2 offset) {
        // Every set is visited whatever the sprite lookup gives. For example, an offset of (3, 0)
        // adds 3 to x of each instance.
        forEach((sprite, instances) -> {
            Iterables.forEach(instances, instance -> {
                instance.position.add(offset.x, offset.y, 0);
            });
        });
    }

    public void forEach(BiConsumer<VoxelSprite, Array<ObjectInstanceData>> action) {
        Iterables.forEach(sets, set -> {
            VoxelSprite sprite = Graphics.assets.objectData.get(set.setName);
            action.accept(sprite, set.objects);
        });
    }
}
