/*
 * Loads lootbox definitions from JSON, indexes them by id and can save them again. readJson
 * deserializes the list and calls init, which fills the index and also runs each lootbox's own
 * init, so lootboxes used for lookup should come from readJson. Reading and writing both log the
 * file name on any exception, and a failed read returns null.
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
public class Lootboxes {
    @JsonSerialize(array = @JsonArray(Lootbox.class))
    private Array<Lootbox> lootboxes = new Array<>();

    private ObjectMap<String, Lootbox> lootboxById = new ObjectMap<>();

    public void init(){
        for (Lootbox lootbox: lootboxes) {
            lootboxById.put(lootbox.id, lootbox);
            // Runs after indexing, in file order; a lootbox whose id is repeated is still
            // initialised even though the index keeps only the later one.
            lootbox.init();
        }
    }

    /**
     * Unknown and null ids fall back to the first lootbox in file order.
     */
    public Lootbox getLootboxById(String id) {
        // ObjectMap rejects null keys, so null is tested before the lookup. Either fallback needs
        // at least one lootbox in the list.
        return id == null ? lootboxes.first() : lootboxById.get(id, lootboxes.first());
    }

    public static Lootboxes readJson(FileHandle file) {
        Lootboxes lootboxes = null;
        try {
            lootboxes = com.badlogic.gdx.json.AnnotatedJson.read(file, Lootboxes.class, o -> {});
            lootboxes.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading Lootboxes definitions from file {}", file.name());
            e.printStackTrace();
        }
        return lootboxes;
    }

    public static void writeJson(FileHandle file, Lootboxes lootboxes) {
        try {
            com.badlogic.gdx.json.AnnotatedJson.write(file, lootboxes, Lootboxes.class, o -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error writing Lootboxes definitions to file {}", file.name());
            e.printStackTrace();
        }
    }


}
