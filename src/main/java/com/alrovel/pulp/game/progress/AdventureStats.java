/*
 * Per-adventure tallies (kills per enemy key, time, resources and combat figures) that are written
 * and read through the JSON annotations, while copyTo overwrites another instance with these
 * values.
 */
package com.alrovel.pulp.game.progress;

import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.ObjectMap;

@JsonSerializable
public class AdventureStats {
    /**
     * The annotation spells out the map's key and value classes so the serializer stores String
     * keys with Integer counts.
     */
    @JsonSerialize(map = @JsonMap(map = ObjectMap.class, key = String.class, value = Integer.class))
    public ObjectMap<String, Integer> enemyKillCounter = new ObjectMap<>();

    @JsonSerialize
    public float timeTaken;
    @JsonSerialize
    public int fuelUsed;
    @JsonSerialize
    public int ammoUsed;
    @JsonSerialize
    public int itemsCollected;
    @JsonSerialize
    public int moneyCollected;
    @JsonSerialize
    public int experienceGained;
    @JsonSerialize
    public int totalDamageDealt;
    @JsonSerialize
    public int shotsHit;
    @JsonSerialize
    public int shotsFired;
    @JsonSerialize
    public int totalEvades;
    @JsonSerialize
    public int totalCrits;

    public void copyTo(AdventureStats stats) {
        // Clearing first makes the target's map equal to this one, because putAll alone would keep
        // keys that exist only in the target.
        stats.enemyKillCounter.clear();
        stats.enemyKillCounter.putAll(enemyKillCounter);
        stats.timeTaken = timeTaken;
        stats.fuelUsed = fuelUsed;
        stats.ammoUsed = ammoUsed;
        stats.itemsCollected = itemsCollected;
        stats.moneyCollected = moneyCollected;
        stats.experienceGained = experienceGained;
        stats.totalDamageDealt = totalDamageDealt;
        stats.shotsHit = shotsHit;
        stats.shotsFired = shotsFired;
        stats.totalEvades = totalEvades;
        stats.totalCrits = totalCrits;
    }
}
