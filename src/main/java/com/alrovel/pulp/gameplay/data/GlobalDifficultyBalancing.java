/*
 * Holds global difficulty multipliers for player and enemy damage and health, plus the cap on
 * level difficulty, all read from one JSON file. The field initializers set every factor to a
 * neutral 1 and the cap to 5. On any exception readJson logs the file name and returns null, so
 * callers must handle a null result.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class GlobalDifficultyBalancing {

    @JsonSerialize
    public float playerDamageFactor = 1;

    @JsonSerialize
    public float playerHealthFactor = 1;

    @JsonSerialize
    public float enemyDamageFactor = 1;

    @JsonSerialize
    public float enemyHealthFactor = 1;

    /**
     * The highest difficulty (adventure skulls) a level can be rolled for.
     */
    @JsonSerialize
    public int maxGlobalDifficulty = 5;


    public static GlobalDifficultyBalancing readJson(FileHandle file) {
        GlobalDifficultyBalancing balancing = null;
        try {
            balancing = com.badlogic.gdx.json.AnnotatedJson.read(file, GlobalDifficultyBalancing.class, o -> {});
        } catch (Exception e) {
            PulpHero.log.error("Error loading GlobalDifficultyBalancing balancing from file {}", file.name());
            e.printStackTrace();
        }
        return balancing;
    }
}
