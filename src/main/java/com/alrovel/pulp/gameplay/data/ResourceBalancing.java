/*
 * Holds starting cash, fuel and ammo, the fuel and ammo capacities and the upgrade costs, filled
 * from one JSON file by readJson.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Json;
import com.alrovel.pulp.game.PulpHero;

@JsonSerializable
public class ResourceBalancing
{
    @JsonSerialize
    public int startCash;
    @JsonSerialize
    public int startFuel;
    @JsonSerialize
    public int startAmmo;

    /**
     * These initial values hold for any instance whose fields the read does not overwrite.
     */
    @JsonSerialize
    public int startFuelCapacity = 20;
    @JsonSerialize
    public int startAmmoCapacity = 60;
    @JsonSerialize
    public int maxFuelCapacity = 25;
    @JsonSerialize
    public int maxAmmoCapacity = 85;
    @JsonSerialize
    public int fuelUpgradeCost;
    @JsonSerialize
    public int ammoUpgradeCost;
    @JsonSerialize
    public int storageUpgradeCost;

    /**
     * On any exception the error is logged with the file name and null is returned, so callers
     * must check the result before use.
     */
    public static ResourceBalancing readJson(FileHandle file)
    {
        ResourceBalancing balancing = null;
        try {
            balancing = AnnotatedJson.read(file, ResourceBalancing.class, (Json json) -> { });
        } catch (Exception e) {
            PulpHero.log.error("Error loading ResourceBalancing balancing from file {}", file.name());
            e.printStackTrace();
        }
        return balancing;
    }
}
