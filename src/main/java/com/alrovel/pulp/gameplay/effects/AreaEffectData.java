/*
 * Holds one area effect's settings as read from JSON by the annotated serializer: sprite names,
 * whether it loops and casts a shadow, and optional nested blocks for spawn timing and distance, a
 * glow, a light and ground decals. The id from getId is the key Effects indexes it under, so a
 * second entry with the same id in one file replaces the first. Nested fields take hyphenated JSON
 * keys such as "min-delay" and "start-frame".
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.graphics.IntColor;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;

@JsonSerializable public class AreaEffectData implements EffectData {

    public String getId() { return id; }

    @JsonSerialize
    public String id;
    @JsonSerialize
    public String[] sprites;
    /**
     * Defaults to true, so an effect casts a shadow unless its JSON sets "cast-shadow" to false.
     */
    @JsonSerialize (name="cast-shadow")
    public boolean castShadow = true;
    @JsonSerialize
    public boolean loop;
    @JsonSerialize
    public Spawn spawn;
    @JsonSerialize
    public Glow glow;
    @JsonSerialize
    public Light light;
    @JsonSerialize
    public Decal decal;

    @JsonSerializable
    public static class Spawn {
        @JsonSerialize (name="min-delay")
        public float minDelay = 0.0f;
        @JsonSerialize (name="max-delay")
        public float maxDelay = 0.0f;
        @JsonSerialize (name="min-distance")
        public float minDistance = 0.0f;
        @JsonSerialize (name="max-distance")
        public float maxDistance = 0.0f;
    }

    @JsonSerializable
    public static class Glow {
        @JsonSerialize
        public String sprite;
        @JsonSerialize (name="start-frame")
        public int startAtFrame;
        @JsonSerialize (name="end-frame")
        public int endAtFrame;
        @JsonSerialize
        public IntColor tint;
    }

    @JsonSerializable
    public static class Light {
        @JsonSerialize (name="start-frame")
        public int startAtFrame;
        @JsonSerialize (name="end-frame")
        public int endAtFrame;
        /**
         * Unlike the other nested blocks in this class, the light source is serialized with
         * createIfNull set to false.
         */
        @JsonSerialize (createIfNull = false)
        public PointLightData source;
    }

    @JsonSerializable
    public static class Decal {
        @JsonSerialize
        public String[] decals;
        @JsonSerialize
        public int count;
        @JsonSerialize
        public int spread;
        @JsonSerialize (name="start-frame")
        public int startAtFrame;
    }
}
