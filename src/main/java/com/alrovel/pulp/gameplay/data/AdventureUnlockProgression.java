/*
 * Holds, for each adventure, the ids of the adventures it unlocks, loaded from JSON. The
 * serialized unlocks array is indexed by adventure id in onJsonRead. getUnlockSet therefore only
 * finds entries after a read through AnnotatedJson; an instance made by the constructor alone has
 * an empty index.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class AdventureUnlockProgression implements AnnotatedJsonObject {

    /**
     * Lookup built from unlocks and not serialized; if two sets share an adventure id, the later
     * one wins.
     */
    private ObjectMap<String, AdventureUnlockSet> unlockSetByAdventure;
    @JsonSerialize(array = @JsonArray(AdventureUnlockSet.class))
    public Array<AdventureUnlockSet> unlocks;

    public AdventureUnlockProgression() {
        unlockSetByAdventure = new ObjectMap<>();
    }

    @Override
    public void onJsonWrite() {

    }

    @Override
    public void onJsonRead() {
        for (AdventureUnlockSet set : unlocks) {
            unlockSetByAdventure.put(set.adventureId, set);
        }
    }

    /**
     * Returns null for an id that has no unlock set.
     */
    public AdventureUnlockSet getUnlockSet(String adventureId) {
        return unlockSetByAdventure.get(adventureId);
    }

    /**
     * Returns null when the file cannot be read or parsed; the error is logged and the stack trace
     * printed instead of thrown.
     */
    public static AdventureUnlockProgression readJson(FileHandle file) {
        AdventureUnlockProgression balancing = null;
        try {
            balancing = AnnotatedJson.read(file, AdventureUnlockProgression.class, (json) -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error loading AdventureUnlockProgression balancing from file {}", file.name());
            e.printStackTrace();
        }
        return balancing;
    }

    @JsonSerializable
    public static class AdventureUnlockSet {
        @JsonSerialize
        String adventureId;
        @JsonSerialize
        public String[] unlocksAdventureIds;
    }
}
