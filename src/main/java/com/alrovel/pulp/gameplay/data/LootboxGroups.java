/*
 * Loads lootbox groups from JSON, and init, called by readJson after deserialization, indexes them
 * by id. On any exception readJson logs the file name and returns null.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.LootboxGroup;

@JsonSerializable
public class LootboxGroups {
    @JsonSerialize(array = @JsonArray(LootboxGroup.class))
    private Array<LootboxGroup> groups = new Array<>();

    private ObjectMap<String, LootboxGroup> groupsById = new ObjectMap<>();

    public void init(){
        for (LootboxGroup lootboxGroup: groups) {
            // A repeated id replaces the earlier group in the index.
            groupsById.put(lootboxGroup.id, lootboxGroup);
        }
    }

    public LootboxGroup getLootboxGroupById(String id) {
        // An unknown id falls back to the group with id smallLootbox. If that group is also
        // absent, the result is null.
        return groupsById.get(id, groupsById.get("smallLootbox", null));
    }

    public static LootboxGroups readJson(FileHandle file) {
        LootboxGroups groups = null;
        try {
            groups = com.badlogic.gdx.json.AnnotatedJson.read(file, LootboxGroups.class, o -> {});
            groups.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading LootboxGroup definitions from file {}", file.name());
            e.printStackTrace();
        }
        return groups;
    }
}
