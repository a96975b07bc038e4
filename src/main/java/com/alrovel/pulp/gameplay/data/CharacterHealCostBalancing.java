/*
 * Holds the single heal cost value read from a JSON file.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class CharacterHealCostBalancing {

    @JsonSerialize
    public int healCost;

    public CharacterHealCostBalancing() {
    }

    /**
     * Returns null when the file cannot be read or parsed, after logging the file name and
     * printing the stack trace, so callers must check before reading healCost.
     */
    public static CharacterHealCostBalancing readJson(FileHandle file) {
        CharacterHealCostBalancing balancing = null;
        try {
            balancing = AnnotatedJson.read(file, CharacterHealCostBalancing.class, (json) -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error loading CharacterHealCostBalancing balancing from file {}", file.name());
            e.printStackTrace();
        }
        return balancing;
    }
}
