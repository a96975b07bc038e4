/*
 * Maps ids to lists of distribution ids, read from one JSON file. readJson deserializes the
 * entries and calls init to index them by id, so getEntryById works only on instances from
 * readJson, and an unknown id gives null. On any exception readJson logs the file name and returns
 * null.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class LootboxDistributionLevels {

    @JsonSerializable
    public static class DistributionEntry {
        @JsonSerialize String id;
        /**
         * Ids of further distributions, which this class stores without resolving or checking
         * them.
         */
        @JsonSerialize public String[] distributionIds;
    }

    @JsonSerialize(array = @JsonArray(DistributionEntry.class))
    Array<DistributionEntry> distributions;

    private ObjectMap<String, DistributionEntry> entriesById = new ObjectMap<>();

    public void init(){
        for (DistributionEntry entry: distributions) {
            // A repeated id replaces the earlier entry in the index.
            entriesById.put(entry.id, entry);
        }
    }

    public DistributionEntry getEntryById(String id) {
        return entriesById.get(id);
    }

    public static LootboxDistributionLevels readJson(FileHandle file) {
        LootboxDistributionLevels lootboxes = null;
        try {
            lootboxes = com.badlogic.gdx.json.AnnotatedJson.read(file, LootboxDistributionLevels.class, o -> {});
            lootboxes.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading LootboxDistributionLevels definitions from file {}", file.name());
            e.printStackTrace();
        }
        return lootboxes;
    }
}
