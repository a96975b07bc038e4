/*
 * Maps named shotgun blast angles to numbers read from a JSON array. readJson parses the
 * blastAngleBalancing list and then calls init, which copies it into the name lookup that
 * getShotgunBlastAngle queries.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class ShotgunBlastAngleBalancing
{
    @JsonSerializable
    public static class ShotgunBlastAngleData
    {
        @JsonSerialize
        String name;
        @JsonSerialize(name="angleAmount")
        float angleAmount;
    }
    /**
     * Filled only by init, so an instance not produced by readJson answers every name with 0.
     */
    private ObjectMap<String, Float> blastAngleByName = new ObjectMap<>();
    @JsonSerialize(name="blastAngleBalancing", array=@JsonArray(ShotgunBlastAngleData.class))
    private Array<ShotgunBlastAngleData> blastAngleData = new Array<>();

    private void init() {
        for (ShotgunBlastAngleData data : blastAngleData) {
            // When a name repeats, the angle listed last wins.
            blastAngleByName.put(data.name, data.angleAmount);
        }
    }

    /**
     * An unknown name is logged and yields 0f instead of failing; asking for "wide" when no entry
     * has that name returns 0.
     */
    public float getShotgunBlastAngle(String angleName) {
        if (!blastAngleByName.containsKey(angleName)) {
            PulpHero.log.error("Couldn't find shotgun blast angle {}", angleName);
        }
        return blastAngleByName.get(angleName, 0f);
    }

    public static ShotgunBlastAngleBalancing readJson(FileHandle file)
    {
        ShotgunBlastAngleBalancing balancing = null;
        try {
            balancing = AnnotatedJson.read(file, ShotgunBlastAngleBalancing.class, (Json json) -> { });
        } catch (Exception e) {
            PulpHero.log.error("Error loading ShotgunBlastAngleBalancing balancing from file {}", file.name());
            e.printStackTrace();
        }
        // init runs only on a parsed object; after a read error null is returned without it.
        if (balancing != null) {
            balancing.init();
        }
        return balancing;
    }
}
