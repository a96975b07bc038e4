/*
 * Loads per-rarity item buff distributions from JSON and indexes them by rarity. readJson
 * deserializes the buffsDistribution array with no extra reader setup. It then calls init, which
 * builds the rarity map that getBuffDistribution reads.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.gameplay.objects.Item;

import java.io.IOException;

@JsonSerializable
public class ItemBuffsDistributions {

    /**
     * One entry per rarity; buffs maps string keys to integer values exactly as they are read from
     * the file.
     */
    public static class ItemBuffsDistribution {

        public Item.Rarity rarity;
        public ObjectMap<String, Integer> buffs;
    }

    @JsonSerialize (array = @JsonArray(ItemBuffsDistribution.class))
    Array<ItemBuffsDistribution> buffsDistribution;

    private ObjectMap<Item.Rarity, ItemBuffsDistribution> buffsDistributionById = new ObjectMap<>();

    /**
     * A later entry with the same rarity replaces an earlier one.
     */
    private void init() {

        for (ItemBuffsDistribution distribution : this.buffsDistribution) {
            this.buffsDistributionById.put(distribution.rarity, distribution);
        }
    }

    public ItemBuffsDistribution getBuffDistribution(Item.Rarity rarity) {
        // Returns null for a rarity that has no entry.
        return this.buffsDistributionById.get(rarity, null);
    }

    public static ItemBuffsDistributions readJson(FileHandle path) {
        try {
            ItemBuffsDistributions distributions = AnnotatedJson.read(path, ItemBuffsDistributions.class, json -> {});
            distributions.init();
            return distributions;
        } catch (IOException e) {
            e.printStackTrace();
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading ItemBuffDistributions from {}", path.path());
        }
    }

}
