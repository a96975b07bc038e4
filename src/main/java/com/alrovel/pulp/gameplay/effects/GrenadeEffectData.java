/*
 * Describes a grenade effect read from JSON in two phases. The projectile in flight has its
 * sprite, speed, curve height, glow, trail and an optional light. The explosion has its sprite and
 * offsets, two glows and a flash light, each with a frame window, and ground impact decals. JSON
 * keys are the plain field names, unlike the hyphenated keys in AreaEffectData, and offsets and
 * tints default to zero and white.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.graphics.IntColor;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.pulp.gameplay.animation.TrailSpriteData;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;

@JsonSerializable public class GrenadeEffectData implements EffectData {

    @JsonSerialize
    public String id;
    public String getId() { return id; }

    @JsonSerialize
    public Projectile projectile;
    @JsonSerialize
    public Explosion explosion;

    @JsonSerializable
    public static class Projectile {
        @JsonSerialize
        public String sprite;
        @JsonSerialize
        public boolean loop;
        @JsonSerialize
        public float speed;
        @JsonSerialize
        public float curveHeight;
        @JsonSerialize
        public ProjectileGlow glow;
        @JsonSerialize
        public TrailSpriteData trail;
        /**
         * Serialized with createIfNull set to false, as is the flash light's light below.
         */
        @JsonSerialize(createIfNull=false)
        public PointLightData light;
    }

    @JsonSerializable
    public static class ProjectileGlow {
        @JsonSerialize
        public String sprite;
        @JsonSerialize
        public IntVector3 offset = IntVector3.ZERO;
        @JsonSerialize
        public IntColor tint = IntColor.WHITE;
    }

    @JsonSerializable
    public static class Explosion {
        @JsonSerialize
        public String sprite;
        @JsonSerialize
        public IntVector3 spriteOffset = IntVector3.ZERO;
        @JsonSerialize
        public IntVector3 spawnOffset = IntVector3.ZERO;
        /**
         * flashGlow and bigGlow share the ExplosionGlow type but each has its own frame window,
         * offset and tint.
         */
        @JsonSerialize
        public ExplosionGlow flashGlow;
        @JsonSerialize
        public ExplosionGlow bigGlow;
        @JsonSerialize
        public LightSource flashLight;
        @JsonSerialize
        public Impact impact;
    }

    @JsonSerializable
    public static class ExplosionGlow {
        @JsonSerialize
        public String sprite;
        @JsonSerialize
        public int startAtFrame;
        @JsonSerialize
        public int endAtFrame;
        @JsonSerialize
        public IntVector3 offset = IntVector3.ZERO;
        @JsonSerialize
        public IntColor tint = IntColor.WHITE;
    }

    @JsonSerializable
    public static class LightSource {
        @JsonSerialize
        public int startAtFrame;
        @JsonSerialize
        public int endAtFrame;
        @JsonSerialize (createIfNull=false)
        public PointLightData light;
    }

    @JsonSerializable
    public static class Impact {
        /**
         * Carries the same four settings as AreaEffectData.Decal: decal names, count, spread and
         * start frame.
         */
        @JsonSerialize
        public int count;
        @JsonSerialize
        public int spread;
        @JsonSerialize
        public int startAtFrame;
        @JsonSerialize
        public String[] decals;
    }
}
