/*
 * Holds one unit's animation table as read from or written to JSON through annotated fields, with
 * nested items, transitions, steps and variants. readJson and writeJson go through a private
 * wrapper whose units array holds every table. Both turn an IOException into a logged runtime
 * exception naming the file path. UnitAnimationMap keys animations by each item's alias, which
 * fillAliasNames fills in from the name when it is missing.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.game.adapter.GameStatics;
import com.alrovel.pulp.game.PulpHero;

import java.io.IOException;

@JsonSerializable
public class UnitAnimationTable {
    @JsonSerialize
    public String name;
    @JsonSerialize(array = @JsonArray(UnitAnimationTable.Item.class))
    public Array<Item> animations;

    public void setName(String unitName) {
        this.name = unitName;
    }

    /**
     * Defaults a missing or empty alias to the item name, then logs any alias that
     * UnitAnimationName does not know; such an item stays in the table.
     */
    public void fillAliasNames() {
        for (Item animation : animations) {
            if (animation.alias == null || animation.alias.isEmpty()) {
                animation.alias = animation.name;
            }

            try {
                UnitAnimationName.findByAlias(animation.alias);
            } catch (RuntimeException e) {
                PulpHero.log.error("Unknown animation alias for {}: {}", this.name, animation.alias);
            }
        }
    }

    @JsonSerializable
    public static class Item {
        @JsonSerialize
        public String name;
        @JsonSerialize
        public String alias;
        /**
         * Names another table item whose postures map replaces this item's own; no other setting
         * is taken from it.
         */
        @JsonSerialize
        public String template;
        /**
         * Has one entry per posture row; an empty entry means no sprite, and a leading "!" marks a
         * mirrored sprite, as UnitAnimationMap.Animation reads them.
         */
        @JsonSerialize(
            name = "postures-map",
            array = @JsonArray(String.class)
        )
        public Array<String> posturesMap;
        @JsonSerialize
        public float speed = 1.0f;
        @JsonSerialize
        public boolean loop = true;
        @JsonSerialize
        public boolean reverse = false;
        @JsonSerialize
        public boolean randomiseStartTime = false;
        @JsonSerialize(
            array = @JsonArray(Transition.class)
        )
        public Array<Transition> transitions;
        @JsonSerialize(
            name = "pre-transitions",
            array = @JsonArray(Transition.class)
        )
        public Array<Transition> preTransitions;
        @JsonSerialize(
            array = @JsonArray(Variant.class)
        )
        public Array<Variant> variants;
    }

    @JsonSerializable
    public static class Transition {
        @JsonSerialize(name = "target-name")
        public UnitAnimationName targetName;
        @JsonSerialize(name = "names")
        public UnitAnimationName[] animationNames = new UnitAnimationName[0];

        @JsonSerialize(
            array = @JsonArray(TransitionStep.class)
        )
        public Array<TransitionStep> steps;
    }

    @JsonSerializable
    public static class TransitionStep {
        @JsonSerialize(name = "step-name")
        public UnitAnimationName stepName;
        @JsonSerialize
        public float time;
    }

    @JsonSerializable
    public static class Variant {
        @JsonSerialize
        public String name;
        /**
         * Gives this variant's probability band; bands are tried in list order, and any part of
         * the range up to 1 left over plays the base animation.
         */
        @JsonSerialize
        public float chance;
    }

    @JsonSerializable
    private static class JsonData {
        @JsonSerialize(
            array = @JsonArray(UnitAnimationTable.class)
        )
        public Array<UnitAnimationTable> units;
    }

    /**
     * Returns the wrapper's units array; the file must hold a top-level units list.
     */
    public static Array<UnitAnimationTable> readJson(FileHandle path) {
        try {
            JsonData jsonData = AnnotatedJson.read(path, JsonData.class, json -> {});
            return jsonData.units;
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error loading unit animations from {}", path.path());
        }
    }

    /**
     * Uses the same wrapper class as readJson, so the written file has the shape that readJson
     * reads.
     */
    public static void writeJson(FileHandle path, Array<UnitAnimationTable> animations) {
        try {
            JsonData jsonData = new JsonData();
            jsonData.units = animations;
            AnnotatedJson.write(path, jsonData, JsonData.class, json -> {});
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(GameStatics.log, "Error writing unit animations to {}", path.path());
        }
    }
}
