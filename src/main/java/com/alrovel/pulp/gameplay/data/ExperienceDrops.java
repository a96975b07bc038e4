/*
 * Loads experience drop entries, each an id with an intelligence factor defaulting to 1, and
 * indexes them by id. readJson parses the file and then calls init to build the lookup map.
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
public class ExperienceDrops {

    @JsonSerializable
    public static class ExperienceDrop {
        @JsonSerialize
        public String id;

        @JsonSerialize
        public int intelligenceFactor = 1;
    }

    @JsonSerialize(name = "experienceDrops", array = @JsonArray(ExperienceDrop.class))
    private Array<ExperienceDrop> experienceDrops = new Array<>();

    private ObjectMap<String, ExperienceDrop> experienceDropById = new ObjectMap<>();

    /**
     * Must run after parsing, since the map is not serialised. A repeated id keeps the last entry.
     */
    private void init() {
        for (ExperienceDrop experienceDrop : this.experienceDrops) {
            this.experienceDropById.put(experienceDrop.id, experienceDrop);
        }
    }

    public ExperienceDrop getExperienceDropById(String id) {
        return this.experienceDropById.get(id, null);
    }

    public static ExperienceDrops readJson(FileHandle file) {
        ExperienceDrops balancing = null;
        try {
            balancing = AnnotatedJson.read(file, ExperienceDrops.class, (json -> {}));
            balancing.init();
        }
        catch (Exception e) {
            PulpHero.log.error("Error loading ExperienceDrops balancing from file {}", file.name());
            e.printStackTrace();
        }

        return balancing;
    }
}
