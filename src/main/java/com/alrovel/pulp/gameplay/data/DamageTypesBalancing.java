/*
 * Loads per-damage-type health and armor multipliers from a JSON file and indexes them by damage
 * type. readJson parses the file into DamageTypesBalancingData, which is a plain list.
 * setDamageTypes then copies each entry into the damageTypes map, so callers can look up a type's
 * balancing directly. A failed read becomes a runtime exception naming the file path.
 */
package com.alrovel.pulp.gameplay.data;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;

import java.io.IOException;

@JsonSerializable
public class DamageTypesBalancing {

    /**
     * Shape of the file as read: a flat list that may hold the same damage type more than once.
     */
    @JsonSerializable
    public static class DamageTypesBalancingData {
        @JsonSerialize(array = @JsonArray(DamageTypeBalancing.class))
        public Array<DamageTypesBalancing.DamageTypeBalancing> damageTypes = new Array<>();
    }

    @JsonSerializable
    public static class DamageTypeBalancing {
        @JsonSerialize(name = "damage-type")
        public DamageTypes damageType;

        @JsonSerialize(name = "health-multiplier")
        public float healthMultiplier;

        @JsonSerialize(name = "armor-multiplier")
        public float armorMultiplier;
    }

    @JsonSerialize(name = "damage-types", map = @JsonMap(map = ObjectMap.class, key = DamageTypes.class, value = DamageTypeBalancing.class))
    public ObjectMap<DamageTypes, DamageTypeBalancing> damageTypes = new ObjectMap<>();

    /**
     * Replaces the whole map with the entries of the given data. When a damage type appears twice,
     * the later entry wins because put overwrites the key.
     */
    public void setDamageTypes(DamageTypesBalancingData damageTypesBalancingData) {
        damageTypes.clear();
        for (DamageTypeBalancing balancing : damageTypesBalancingData.damageTypes) {
            damageTypes.put(balancing.damageType, balancing);
        }
    }

    public static DamageTypesBalancing readJson(FileHandle path) {
        DamageTypesBalancingData damageTypesBalancingData;
        try {
            // The empty configuration callback means no class tags or subclasses are registered
            // for this read.
            damageTypesBalancingData = AnnotatedJson.read(path, DamageTypesBalancingData.class, (json) -> {
            });

            DamageTypesBalancing damageTypes = new DamageTypesBalancing();
            damageTypes.setDamageTypes(damageTypesBalancingData);

            return  damageTypes;

        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading damage types balancing definitions from {}", path.path());
        }
    }
}
