/*
 * Holds the flanking multipliers read from a JSON file as a list of direction and multiplier
 * pairs, which FlankingModifier.setToBalancing applies to the enum constants.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class FlankingModifierData {

    /**
     * Fields are package-private and read directly by FlankingModifier in the same package.
     */
    @JsonSerializable
    public static class FlankingModifierBalancing {
        @JsonSerialize
        FlankingModifier modifier;

        @JsonSerialize
        float multiplier;
    }

    @JsonSerialize(array = @JsonArray(FlankingModifierBalancing.class))
    public Array<FlankingModifierBalancing> flankingModifiers = new Array<>();

    public static FlankingModifierData readJson(FileHandle file) {
        FlankingModifierData balancing = null;
        try {
            balancing = AnnotatedJson.read(file, FlankingModifierData.class, (json -> {}));

        }
        catch (Exception e) {
            PulpHero.log.error("Error loading FlankingModifier balancing from file {}", file.name());
            e.printStackTrace();
        }

        return balancing;
    }
}
