/*
 * Reads hit and miss adjustments for human and AI players from JSON and exposes them by
 * PlayerType. readJson deserializes the flat integer fields, then init copies them into two maps
 * keyed by Human and HostileAI, which the getters read. On any exception readJson logs the file
 * name and returns null.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.Player.PlayerType;

@JsonSerializable
public class HitchanceBalancing {

    @JsonSerialize
    public int humanMissAdjustment = 10;

    @JsonSerialize
    public int humanHitAdjustment = 10;

    @JsonSerialize
    public int aiMissAdjustment = 10;

    @JsonSerialize
    public int aiHitAdjustment = 10;

    @JsonSerialize
    public int teamSizeBonus = 10;

    public ObjectMap<PlayerType, Integer> missAdjustment = new ObjectMap<>();
    public ObjectMap<PlayerType, Integer> hitAdjustment = new ObjectMap<>();

    /**
     * Must run after deserialization because it copies the loaded field values; later changes to
     * the int fields do not reach the maps.
     */
    void init() {
        missAdjustment.put(PlayerType.Human, humanMissAdjustment);
        missAdjustment.put(PlayerType.HostileAI, aiMissAdjustment);

        hitAdjustment.put(PlayerType.Human, humanHitAdjustment);
        hitAdjustment.put(PlayerType.HostileAI, aiHitAdjustment);
    }

    public int getHitAdjustment(PlayerType playerType) {
        // Yields 0 for a player type missing from the map, such as any type other than Human or
        // HostileAI. Before init has run, every type yields 0.
        return hitAdjustment.get(playerType, 0);
    }

    public int getMissAdjustment(PlayerType playerType) {
        return missAdjustment.get(playerType, 0);
    }

    public static HitchanceBalancing readJson(FileHandle file) {
        HitchanceBalancing balancing = null;
        try {
            balancing = com.badlogic.gdx.json.AnnotatedJson.read(file, HitchanceBalancing.class, o -> {});
            balancing.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading HitchanceBalancing from file {}", file.name());
            e.printStackTrace();
        }
        return balancing;
    }
}
