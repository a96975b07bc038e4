/*
 * Loads lootbox drop distributions from JSON, indexes them by id and can write them back. readJson
 * deserializes the list and then calls init to fill the id index. writeJson serializes only the
 * annotated list, so the index is rebuilt on the next read. Both methods log the file name on any
 * exception; readJson then returns null, and writeJson returns normally.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.Lootbox;

@JsonSerializable
public class LootboxDistributions {
    @JsonSerialize(array = @JsonArray(Lootbox.LootboxDistribution.class))
    private Array<Lootbox.LootboxDistribution> dropDistributions = new Array<>();

    /**
     * Derived from dropDistributions by init and not serialized; a repeated id keeps the later
     * entry.
     */
    private ObjectMap<String, Lootbox.LootboxDistribution> lootboxDistributionById = new ObjectMap<>();

    public void init(){
        for (Lootbox.LootboxDistribution lootboxDistribution: dropDistributions) {
            lootboxDistributionById.put(lootboxDistribution.id, lootboxDistribution);
        }
    }

    public Lootbox.LootboxDistribution getLootboxDistributionById(String id) {
        // An unknown id falls back to the first distribution in file order, so the list must hold
        // at least one entry. The fallback argument is evaluated on every call, even for a known
        // id.
        return lootboxDistributionById.get(id, dropDistributions.first());
    }

    public static LootboxDistributions readJson(FileHandle file) {
        LootboxDistributions lootboxes = null;
        try {
            lootboxes = com.badlogic.gdx.json.AnnotatedJson.read(file, LootboxDistributions.class, o -> {});
            lootboxes.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading LootboxDistributions definitions from file {}", file.name());
            e.printStackTrace();
        }
        return lootboxes;
    }

    public static void writeJson(FileHandle file, LootboxDistributions lootboxes) {
        try {
            com.badlogic.gdx.json.AnnotatedJson.write(file, lootboxes, LootboxDistributions.class, o -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error writing LootboxDistributions definitions to file {}", file.name());
            e.printStackTrace();
        }
    }
}
