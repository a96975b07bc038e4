/*
 * Describes one weapon effect read from JSON as up to five parts, matching the WeaponEffectType
 * values: muzzle, shell, projectile, hit and miss. Each part extends Part and so has a sprite, a
 * 3D offset and an optional glow. It then adds its own settings, such as shell bounce ranges,
 * projectile travel speed and spread, and hit or miss decals and lights. count and delay sit at
 * the top level, with defaults 1 and 0.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.gameplay.animation.TrailSpriteData;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;

@JsonSerializable public class WeaponEffectData implements EffectData {

    public String getId() { return id; }

    @JsonSerializable
    public static class GlowParameters {
        @JsonSerialize
        public String sprite;
        /**
         * Unlike Part.offset, which defaults to zero, the glow offset defaults to a z of 4.
         */
        @JsonSerialize
        public IntVector3 offset = new IntVector3(0,0,4);
        /**
         * removeAtFrame and removeAtTime both default to 0 when their keys are missing.
         */
        @JsonSerialize
        public int removeAtFrame = 0;
        @JsonSerialize
        public float removeAtTime = 0;
    }

    @JsonSerializable
    public static class LightParameters {
        @JsonSerialize
        public int maxIntensityAtFrame = 1;
    }

    @JsonSerializable
    public static class TrailParameters {
        @JsonSerialize
        public String sprite;
        @JsonSerialize
        public int interval = 32;
        @JsonSerialize
        public boolean rotate = true;
    }

    @JsonSerializable
    public static class Part {
        /**
         * A part whose JSON has no sprite key keeps this literal name.
         */
        @JsonSerialize
        public String sprite = "{undefined sprite}";
        @JsonSerialize
        public IntVector3 offset = IntVector3.ZERO;
        @JsonSerialize (createIfNull = false)
        public GlowParameters glow;
    }

    public static class Muzzle extends Part {
        @JsonSerialize (createIfNull = false)
        public PointLightData light;
        @JsonSerialize
        public LightParameters lightParams;
        @JsonSerialize
        public boolean rotate = true;
    }

    public static class Shell extends Part {
        @JsonSerialize
        public float bounceTime = 0.9f;
        @JsonSerialize
        public int bounceMinRange = 6;
        @JsonSerialize
        public int bounceMaxRange = 20;
        @JsonSerialize
        public int bounceAngleVariance = 25;
    }

    /**
     * Has two trail settings, trail as TrailParameters and trail2 as TrailSpriteData, both
     * serialized with createIfNull set to false.
     */
    public static class Projectile extends Part {
        @JsonSerialize
        public boolean loop = false;
        @JsonSerialize
        public int travelSpeed = 750;
        @JsonSerialize
        public int spreadOnHit = 0;
        @JsonSerialize
        public int spreadOnMiss = 24;
        @JsonSerialize (createIfNull = false)
        public TrailParameters trail;
        @JsonSerialize (createIfNull = false)
        public TrailSpriteData trail2;
        @JsonSerialize (createIfNull = false)
        public PointLightData light;
        @JsonSerialize
        public LightParameters lightParams;
    }

    /**
     * Hit takes a list of decal names plus a count, while Miss below takes a single decal name;
     * both have an IntVector2 decal offset that defaults to zero.
     */
    public static class Hit extends Part {
        @JsonSerialize
        public boolean rotate = true;
        @JsonSerialize
        public String[] decals;
        @JsonSerialize
        public IntVector2 decalOffset = IntVector2.ZERO;
        @JsonSerialize
        public int decalCount = 0;
        @JsonSerialize (createIfNull = false)
        public PointLightData light;
        @JsonSerialize
        public LightParameters lightParams;
    }

    public static class Miss extends Part {
        @JsonSerialize
        public String decal;
        @JsonSerialize
        public IntVector2 decalOffset = IntVector2.ZERO;
        @JsonSerialize (createIfNull = false)
        public PointLightData light;
        @JsonSerialize
        public LightParameters lightParams;
    }

    @JsonSerialize
    public String id;
    @JsonSerialize
    public Muzzle muzzle;
    @JsonSerialize
    public Shell shell;
    @JsonSerialize
    public Projectile projectile;
    @JsonSerialize
    public Hit hit;
    @JsonSerialize
    public Miss miss;
    @JsonSerialize
    public int count = 1;
    @JsonSerialize
    public float delay = 0.0f;

}
