/*
 * Loads per-skill balancing numbers (bravery, action, move and neutral costs plus effect amounts)
 * from JSON and serves them by skill type. readJson parses the file, and init then indexes each
 * parsed set under its skillType. Every getter reads that index, so it must be filled before any
 * lookup.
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
public class MiscSkillBalancing {

    @JsonSerialize(array = @JsonArray(MiscSkillSet.class))
    private Array<MiscSkillSet> miscSkillBalancing;

    /**
     * Keys for the balancing index; each JSON set's skillType must name one of these constants.
     */
    public enum SkillType {Meditate, HealingShot, ShreddingShot, MoraleBoost, CripplingShot, QuantumLeech, Revive, FirstAid, ReactionShot, Parry, Dash, Strike,
        Headshot, WarningShot, PsychicControl, SuckerPunch, Vanish, Bait
    }

    /**
     * One set per skill type; a later set with the same skillType replaces an earlier one.
     */
    private ObjectMap<SkillType, MiscSkillSet> balancingByType = new ObjectMap<>();

    private void init() {
        for(MiscSkillSet set : miscSkillBalancing) {
            balancingByType.put(set.skillType, set);
        }
    }

    /**
     * Each cost and effect getter dereferences the looked-up set directly, so a skill type with no
     * set in the file throws NullPointerException rather than returning a default.
     */
    public int getBraveryCostForSkill(SkillType skillType) {
        return balancingByType.get(skillType).braveryCost;
    }
    public int getActionCostForSkill(SkillType skillType) {
        return balancingByType.get(skillType).apCost;
    }
    public int getMoveCostForSkill(SkillType skillType) {
        return balancingByType.get(skillType).mpCost;
    }
    public int getNeutralCostForSkill(SkillType skillType) {
        return balancingByType.get(skillType).neutralCost;
    }

    public int getEffectAmountOneForSkill(SkillType skillType){
        return balancingByType.get(skillType).effectAmountOne;
    }
    public int getEffectAmountTwoForSkill(SkillType skillType){
        return balancingByType.get(skillType).effectAmountTwo;
    }

    /**
     * Unlike the getters above, returns null for a skill type without a set, and also exposes
     * effect amounts three and four, which have no getter of their own.
     */
    public MiscSkillSet getMiscSkillBalancing(SkillType type){
        return balancingByType.get(type);
    }


    /**
     * Any exception is logged with its stack trace instead of thrown; the result is null if
     * parsing failed, but the parsed object is still returned if only init failed.
     */
    public static MiscSkillBalancing readJson(FileHandle file) {
        MiscSkillBalancing balancing = null;
        try {
            balancing = AnnotatedJson.read(file, MiscSkillBalancing.class, json -> {});
            balancing.init();
        } catch(Exception e) {
            PulpHero.log.error("Error loading MiscSkillBalancing balancing from file {}", file.name());
            e.printStackTrace();
        }
        return balancing;
    }

    @JsonSerializable
    public static class MiscSkillSet {
        @JsonSerialize
        SkillType skillType;

        /**
         * JSON keys are hyphenated, for example "ap-cost", and differ from the Java field names.
         */
        @JsonSerialize(name = "bravery-cost")
        public int braveryCost = 0;
        @JsonSerialize(name = "ap-cost")
        public int apCost = 0;
        @JsonSerialize(name = "mp-cost")
        public int mpCost = 0;
        @JsonSerialize(name = "neutral-cost")
        public int neutralCost = 0;

        @JsonSerialize(name = "effect-amount-one")
        public int effectAmountOne;
        @JsonSerialize(name = "effect-amount-two")
        public int effectAmountTwo;
        @JsonSerialize(name = "effect-amount-three")
        public int effectAmountThree;
        @JsonSerialize(name = "effect-amount-four")
        public int effectAmountFour;

    }
}
