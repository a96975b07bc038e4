/*
 * Loads named ambush angle amounts from JSON and serves them by name. readJson parses the list and
 * falls back to an empty instance on an error. It then builds the name-to-amount map in init.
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
public class AmbushAngleBalancing {
    @JsonSerializable
    public static class AmbushAngleData {
        @JsonSerialize
        String name;
        @JsonSerialize(name = "angleAmount")
        float angleAmount;
    }

    /**
     * Filled by init from ambushAngleData; a repeated name keeps the last amount.
     */
    private ObjectMap<String, Float> ambushAngleByName = new ObjectMap<>();

    @JsonSerialize(name = "ambushAngleBalancing", array = @JsonArray(AmbushAngleData.class))
    private Array<AmbushAngleData> ambushAngleData = new Array<>();

    private void init() {
        for (AmbushAngleData data : ambushAngleData) {
            ambushAngleByName.put(data.name, data.angleAmount);
        }
    }

    /**
     * A missing name is logged and yields 0, so an unknown angle gives an amount of 0 rather than
     * throwing.
     */
    public float getAmbushAngle(String angleName) {
        if (!ambushAngleByName.containsKey(angleName)) {
            PulpHero.log.error("Couldn't find ambush angle {}", angleName);
        }
        return ambushAngleByName.get(angleName, 0f);
    }

    public static AmbushAngleBalancing readJson(FileHandle file) {
        AmbushAngleBalancing balancing = null;
        try {
            balancing = AnnotatedJson.read(file, AmbushAngleBalancing.class, (json) -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error loading AmbushAngleBalancing balancing from file {}", file.name());
            e.printStackTrace();
            // The empty fallback lets init run, and every lookup then returns 0.
            balancing = new AmbushAngleBalancing();
        }
        balancing.init();
        return balancing;
    }
}
