/*
 * Loads the experience needed for each level and answers lookups by level. readJson parses the
 * list of level and required-experience pairs, then init indexes them by level.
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
public class ExperienceProgression {

    @JsonSerializable
    public static class ExperienceSet {
        @JsonSerialize (name = "xp-required")
        int xpRequired;

        @JsonSerialize
        int level;
    }

    @JsonSerialize (name = "experienceProgression", array = @JsonArray(ExperienceSet.class))
    private Array<ExperienceSet> experienceProgression = new Array<>();
    /**
     * Level to its set, built by init rather than read from JSON.
     */
    private ObjectMap<Integer, ExperienceSet> experienceRequiredByLevel = new ObjectMap<>();

    /**
     * Required before lookups work; a level listed twice keeps the last entry.
     */
    public void init() {
        for (ExperienceSet set : experienceProgression) {
            experienceRequiredByLevel.put(set.level, set);
        }
    }

    public int getExperienceRequiredForLevel(int level) {
        // Levels missing from the file return -1 rather than throwing.
        if (!experienceRequiredByLevel.containsKey(level)) {
            return -1;
        }

        return experienceRequiredByLevel.get(level).xpRequired;
    }

    public static ExperienceProgression readJson(FileHandle file) {
        ExperienceProgression balancing = null;
        try {
            balancing = AnnotatedJson.read(file, ExperienceProgression.class, (json -> {}));
            balancing.init();
        }
        catch (Exception e) {
            PulpHero.log.error("Error loading ExperienceBalancing balancing from file {}", file.name());
            e.printStackTrace();
        }

        return balancing;
    }
}
