/*
 * Loads adventure configurations from JSON files, merges them into one collection and indexes them
 * by id. loadAll reads every .json file in a folder, combines the adventures, initializes them and
 * registers their ids as the Adventures drop-down list. readJson and writeJson wrap AnnotatedJson
 * and log failures instead of throwing.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;

@JsonSerializable
public class Adventures {

    @JsonSerialize(array = @JsonArray(AdventureConfiguration.class))
    private Array<AdventureConfiguration> adventures;

    private ObjectMap<String, AdventureConfiguration> adventuresById;

    public Adventures() {
        adventures = new Array<>();
        adventuresById = new ObjectMap<>();
    }

    /**
     * Calls init on each adventure and fills the id index. An adventure whose id repeats replaces
     * the earlier one in the index, but both stay in the list.
     */
    public void init() {
        for (AdventureConfiguration adventure : adventures) {
            adventure.init();
            adventuresById.put(adventure.id, adventure);
        }
    }

    public AdventureConfiguration getAdventureById(String adventureId) {
        return adventuresById.get(adventureId, null);
    }

    public void forEach(Consumer<AdventureConfiguration> consumer) {
        for (AdventureConfiguration adventure : adventures) {
            consumer.accept(adventure);
        }
    }

    public static Adventures loadAll(FileHandle folderPath) {
        Adventures adventures = new Adventures();

        for (FileHandle file : folderPath.list()) {
            if (file.extension().equals("json")) {
                Adventures anAdventures = readJson(file);
                // A file that failed to load is skipped; readJson has already logged it.
                if (anAdventures == null) continue;

                for (AdventureConfiguration adventureConfiguration : anAdventures.adventures) {
                    adventures.adventures.add(adventureConfiguration);
                }
            }
        }
        // readJson already initialized each adventure once, so here init runs on each a second
        // time before the merged index is filled.
        adventures.init();

        // The ids are captured once in list order, so the drop-down supplier keeps returning the
        // ids from this load.
        String[] adventureIds = new String[adventures.adventures.size];
        for (int i = 0; i < adventures.adventures.size; i++) {
            adventureIds[i] = adventures.adventures.get(i).id;
        }

        DropDownListPropertyFactory.DropDownSuppliers.addSupplier(DropDownListPropertyFactory.DropDownSuppliers.ListType.Adventures,
                () -> adventureIds);

        return adventures;
    }

    public static Adventures readJson(FileHandle file) {
        Adventures adventures = null;
        try {
            adventures = AnnotatedJson.read(file, Adventures.class, (json) -> {});
            // If reading throws, null is returned. If init throws, the error is logged and the
            // parsed object is returned with an incomplete index.
            adventures.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading Adventure definitions from file {}", file.name());
            e.printStackTrace();
        }
        return adventures;
    }

    public static void writeJson(FileHandle file, Adventures adventures) {
        try {
            AnnotatedJson.write(file, adventures, Adventures.class, (json) -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error writing Adventure definitions to file {}", file.name());
            e.printStackTrace();
        }
    }
}
