/*
 * Loads named burst-fire tile spreads from JSON and serves them by name. readJson parses the list
 * and falls back to an empty instance on an error. It then builds the name-to-spread map in init.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class BurstFireSpreadBalancing {
    @JsonSerializable
    public static class BurstFireSpreadData {
        @JsonSerialize
        String name;
        @JsonSerialize(name = "tileSpread")
        int tileSpread;
    }

    /**
     * Filled by init from burstSpreadData; a repeated name keeps the last spread.
     */
    private ObjectMap<String, Integer> burstSpeadByName = new ObjectMap<>();

    @JsonSerialize(name = "burstSpreadBalancing", array = @JsonArray(BurstFireSpreadData.class))
    private Array<BurstFireSpreadData> burstSpreadData = new Array<>();

    private void init() {
        for (BurstFireSpreadData data : burstSpreadData) {
            burstSpeadByName.put(data.name, data.tileSpread);
        }
    }

    /**
     * A missing name is logged and yields a spread of 0 tiles rather than throwing.
     */
    public int getBurstTileSpread(String tileSpreadName) {
        if (!burstSpeadByName.containsKey(tileSpreadName)) {
            PulpHero.log.error("Couldn't find burst tile spread {}", tileSpreadName);
        }
        return burstSpeadByName.get(tileSpreadName, 0);
    }

    public static BurstFireSpreadBalancing readJson(FileHandle file) {
        BurstFireSpreadBalancing balancing = null;
        try {
            balancing = AnnotatedJson.read(file, BurstFireSpreadBalancing.class, (json) -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error loading BurstFireSpreadBalancing balancing from file {}", file.name());
            e.printStackTrace();
            // The empty fallback lets init run, and every lookup then returns 0.
            balancing = new BurstFireSpreadBalancing();
        }
        balancing.init();
        return balancing;
    }
}
