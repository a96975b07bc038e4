/*
 * Drifts a set of cloud sprites across a scene as shadow effect sprites. reset removes any
 * existing clouds and checks the CloudEffectData and the scene type. It then adds clouds at random
 * spots, each with its own speed. update moves every cloud each frame along one shared direction
 * and wraps it inside the scene bounds, enlarged by the largest cloud sprite. The constructor
 * calls reset once; new data takes effect only through another reset.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;

public class CloudEffect {

    private static class Cloud {

        final EffectSpriteInstance instance;
        private final float speed;
        /**
         * One scratch vector shared by every Cloud, so cloud updates must not run concurrently.
         */
        private static final Vector2 tmpVec2 = new Vector2();

        Cloud(EffectSpriteInstance instance, float speed) {
            this.instance = instance;
            this.speed = speed;
        }

        void remove(GraphicsScene scene) {
            scene.removeShadowEffectSprite(instance);
        }

        /**
         * Moves by speed * dt along direction and then wraps. Example: with bounds origin x -100
         * and width 1000, an x of 905 exceeds 900 and becomes -95.
         */
        void update(float dt, Vector2 direction, IntRectangle bounds) {

            instance.getPosition(tmpVec2);
            tmpVec2.mulAdd(direction, dt * speed);
            // wrap around the bounds so clouds re-enter on the opposite side
            while(tmpVec2.x < bounds.orig.x)
                tmpVec2.x += bounds.dims.x;
            // Loops rather than single checks, so a step longer than the bounds still ends up
            // inside them.
            while(tmpVec2.x > bounds.orig.x + bounds.dims.x)
                tmpVec2.x -= bounds.dims.x;
            while(tmpVec2.y < bounds.orig.y)
                tmpVec2.y += bounds.dims.y;
            while(tmpVec2.y > bounds.orig.y + bounds.dims.y)
                tmpVec2.y -= bounds.dims.y;
            instance.setPosition(tmpVec2.x, tmpVec2.y);
        }

    }

    private final GraphicsScene scene;
    private final boolean alwaysUse;
    private final Array<Cloud> clouds = new Array<>();
    private final Vector2 direction = new Vector2();
    /**
     * reset overwrites this with the enlarged scene bounds once cloud sprites are found, and
     * update wraps clouds inside it.
     */
    private final IntRectangle sceneBounds = new IntRectangle(-1000, -1000, 2000, 2000);

    public CloudEffect(GraphicsScene scene, boolean alwaysUse, CloudEffectData jsonData) {
        this.scene = scene;
        this.alwaysUse = alwaysUse;
        reset(jsonData);
    }

    /**
     * Removing the old clouds first keeps repeated resets from leaving their sprites in the scene;
     * every early return below leaves the effect with no clouds.
     */
    public void reset(CloudEffectData jsonData) {
        for (Cloud cloud : clouds) {
            cloud.remove(scene);
        }
        clouds.clear();
        if (jsonData == null || !jsonData.enable)
            return;
        // Default and Preview scenes need alwaysUse or useInCombat, and Event scenes need
        // useInEvents; any other scene type goes through with no check.
        switch (scene.type) {
            case Default:
            case Preview:
                if (!alwaysUse && !jsonData.useInCombat)
                    return;
                break;
            case Event:
                if (!jsonData.useInEvents)
                    return;
                break;
        }
        // The angle is in degrees: the default 45 gives a direction of about (0.707, 0.707).
        direction.set(1.0f, 0.0f).rotate(jsonData.angle);
        Array<EffectSprite2D> sprites = new Array<>();
        String spriteSetName = jsonData.spriteSet;
        for (int i = 0; i < 20; i++) {
            // Probes the names cloud00_<set> through cloud19_<set>, for example "cloud07_adv01",
            // and keeps only those present in the effect sprite assets.
            String name = String.format("cloud%02d_%s", i, spriteSetName);
            if (Graphics.assets.effectSpriteData.containsKey(name))
               sprites.add(Graphics.assets.effectSpriteData.get(name));
        }
        if (sprites.size == 0) {
            return;
        }
        int maxSpriteWidth = 0;
        int maxSpriteHeight = 0;
        TextureRegion region = new TextureRegion();
        for (EffectSprite2D sprite : sprites) {
            sprite.getTextureRegion(region);
            maxSpriteWidth = Math.max(maxSpriteWidth, region.getRegionWidth());
            maxSpriteHeight = Math.max(maxSpriteHeight, region.getRegionHeight());
        }
        // Grows the scene bounds by the widest and tallest unscaled sprite on every side, so
        // wrapping happens a full sprite beyond the scene edge; an 800x600 scene at the origin
        // with 100x50 largest sprites becomes origin (-100, -50), size 1000x700.
        scene.getBounds(sceneBounds);
        sceneBounds.orig.sub(maxSpriteWidth,maxSpriteHeight);
        sceneBounds.dims.add(maxSpriteWidth*2,maxSpriteHeight*2);

        RandomNumbers rng = PulpHero.volatileRandom;
        for (int i = 0; i < jsonData.amount; i++) {
            EffectSprite2D sprite = sprites.get(rng.nextInt(sprites.size-1));
            sprite.getTextureRegion(region);
            EffectSpriteInstanceData instance = new EffectSpriteInstanceData();
            // The start position is random anywhere in the enlarged bounds.
            instance.position = new IntVector2(
                    sceneBounds.orig.x + rng.nextInt(sceneBounds.dims.x),
                    sceneBounds.orig.y + rng.nextInt(sceneBounds.dims.y));
            // Scaled by jsonData.scale and truncated to int: scale 1.5 on a 33-pixel region gives
            // 49.
            instance.dimensions = new IntVector2(
                    (int)(region.getRegionWidth() * jsonData.scale),
                    (int)(region.getRegionHeight() * jsonData.scale));
            instance.height = 64;
            instance.occlude = false;
            // A uniform offset in [-speedVariance, speedVariance); the defaults 12 and 4 give
            // speeds from 8 up to just under 16.
            float speedVariance = rng.nextFloat() * 2.0f * jsonData.speedVariance - jsonData.speedVariance;
            Cloud cloud = new Cloud(scene.addShadowEffectSprite(sprite, instance, EffectSpriteBlendMode.Additive, TimeOfDay.Always), jsonData.speed + speedVariance);
            clouds.add(cloud);
        }
        // Reached only when at least one cloud sprite was found.
        scene.setGlobalBlendShadowEffectSprites(jsonData.alpha);
    }

    public void update(float dt) {
        // Slows the clouds as the scene's global blend alpha rises: alpha 0.25 keeps 75% of dt,
        // and alpha 1 stops them.
        dt *= 1.0f - scene.getGlobalBlendAlpha();
        for (Cloud cloud : clouds) {
            cloud.update(dt, direction, sceneBounds);
        }
    }

}
