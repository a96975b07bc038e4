/*
 * Loads per-armor-type skill costs and effect amounts from JSON and looks them up by
 * Armor.ArmorType. readJson parses the file and immediately calls init to index the sets by type.
 * Both getters rely on that index.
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
import com.alrovel.pulp.gameplay.objects.Armor;

@JsonSerializable
public class ArmorSkillBalancing {
    @JsonSerialize(array = @JsonArray(ArmorSkillBalancing.ArmorSkillSet.class))
    private Array<ArmorSkillBalancing.ArmorSkillSet> armorSkillBalancing;
    /**
     * A later set with the same armor type replaces the earlier one.
     */
    private ObjectMap<Armor.ArmorType, ArmorSkillSet> balancingByType = new ObjectMap<>();

    private void init() {
        for (ArmorSkillSet set : armorSkillBalancing) {
            balancingByType.put(set.armorType, set);
        }
    }

    /**
     * Throws a NullPointerException when no set exists for the type, since the map returns null.
     */
    public int getBraveryCostForSkill(Armor.ArmorType armorType) {
        return balancingByType.get(armorType).braveryCost;
    }

    public int getEffectAmountForSkill(Armor.ArmorType armorType) {
        return balancingByType.get(armorType).effectAmount;
    }

    public static ArmorSkillBalancing readJson(FileHandle file) {
        ArmorSkillBalancing balancing = null;

        try {
            balancing = AnnotatedJson.read(file, ArmorSkillBalancing.class, (json) -> {});
            // On failure the error is logged and null is returned, or the parsed but unindexed
            // instance if init itself threw.
            balancing.init();
        } catch (Exception e) {
            PulpHero.log.error("Error loading ArmorSkill balancing from file {}", file.name());
            e.printStackTrace();
        }

        return balancing;
    }

    @JsonSerializable
    public static class ArmorSkillSet {
        @JsonSerialize
        Armor.ArmorType armorType;

        /**
         * Both values are read from hyphenated JSON keys, such as bravery-cost.
         */
        @JsonSerialize(name = "bravery-cost")
        int braveryCost;

        @JsonSerialize(name = "effect-amount")
        int effectAmount;
    }
}
