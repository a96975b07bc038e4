/*
 * Loads a JSON list of foot-travel rows, each tying an endurance value to a minimum and maximum
 * health penalty, and indexes the rows by endurance. readJson deserializes the list and then calls
 * the private init to build the index, so lookups work only on instances that came from readJson.
 * On any exception readJson logs the file name and returns null.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class FootTravelBalancing {

    @JsonSerializable()
    public static class FootTravelPair {
        /**
         * Key of the lookup index; rows sharing an endurance value overwrite each other, and the
         * later row in the list wins.
         */
        @JsonSerialize public int endurance;
        @JsonSerialize public int healthPenaltyMin;
        @JsonSerialize public int healthPenaltyMax;
    }

    @JsonSerialize(array = @JsonArray(FootTravelPair.class))
    Array<FootTravelPair> balancing = new Array<>();

    IntMap<FootTravelPair> balancingByEndurance = new IntMap<>();

    public FootTravelPair getBalancingForEndurance(int endurance){
        // Exact match only: an endurance value with no row gives null, and no nearby row is used.
        return balancingByEndurance.get(endurance);
    }

    private void init() {
        for (FootTravelPair pair : balancing) {
            balancingByEndurance.put(pair.endurance, pair);
        }
    }

    public static FootTravelBalancing readJson(FileHandle file) {
        FootTravelBalancing balancing = null;
        try {
            balancing = com.badlogic.gdx.json.AnnotatedJson.read(file, FootTravelBalancing.class, o -> {});
            balancing.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading FootTravelBalancing balancing from file {}", file.name());
            e.printStackTrace();
        }
        return balancing;
    }
}
