/*
 * Plays a one-shot explosion sprite and times its secondary effects from the sprite's own frame
 * callbacks. The constructor places the sprite, and converts each configured start and end frame
 * into animation time. notifyAnimationFrame adds the flash glow, the flash light, the big glow and
 * the impact decals when their start frames arrive. notifyAnimationUpdate fades each glow's alpha
 * and the light's intensity toward zero over its window, then removes it. notifyAnimationLooped
 * removes whatever is still in the scene.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.effects.DecalEffectSupplier;
import com.alrovel.pulp.gameplay.effects.GrenadeEffectData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

public class ExplosionAnimation implements VoxelSprite2DInstanceController {
    private final GrenadeEffectData.Explosion effectData;

    /**
     * Stays null when the sprite asset is missing; the controller is then never attached, so no
     * frame or update callbacks create glows, light or decals.
     */
    private SpriteInstance explosion;
    private EffectSpriteInstance flashGlow;
    private EffectSpriteInstance bigGlow;
    private PointLightSource lightSource;

    /**
     * Spawn position plus spawnOffset, the anchor for glows, light and decal scatter; the sprite
     * itself is placed from spawnPosition plus spriteOffset instead.
     */
    private final IntVector3 explosionSpawnPosition = new IntVector3();

    /**
     * Animation-time bounds for each fade window, filled once the sprite exists so
     * notifyAnimationUpdate can compare them directly with animationTime.
     */
    private float flashGlowStartTime;
    private float flashGlowEndTime;
    private float flashLightStartTime;
    private float flashLightEndTime;
    private float bigGlowStartTime;
    private float bigGlowEndTime;

    /**
     * Scratch buffers shared by every instance, so their contents hold only until the next fill.
     */
    private static final PixmapRegion tmpRegion = new PixmapRegion();
    private static final TextureRegion tmpTextureRegion = new TextureRegion();

    public ExplosionAnimation(IntVector3 spawnPosition, GrenadeEffectData effectData) {
        this.effectData = effectData.explosion;
        PulpHero.context.forGraphicsScene(scene -> createExplosionSprite(scene, spawnPosition));

    }

    /**
     * Precondition for the fade math: this must run before any frame callback. The controller is
     * attached right after the sprite is added, and the window times are read from that instance.
     */
    private void createExplosionSprite(GraphicsScene scene, IntVector3 spawnPosition) {
        VoxelSprite2D sprite = Graphics.assets.spriteData.get(effectData.sprite);
        if (sprite == null) {
            PulpHero.log.error("No explosion sprite '{}' found", effectData.sprite);
            return;
        }

        sprite.getPixmapRegion(0, tmpRegion);

        explosionSpawnPosition.set(spawnPosition);
        explosionSpawnPosition.add(effectData.spawnOffset);

        SpriteInstanceData explosionData = new SpriteInstanceData(spawnPosition, false, false, false, false, 0, false);
        explosionData.position.add(effectData.spriteOffset);
        explosionData.occluder = false;

        explosion = scene.addSprite(sprite, explosionData, TimeOfDay.Always);
        explosion.setController(this);

        flashGlowStartTime = explosion.getAnimationTimeForFrame(effectData.flashGlow.startAtFrame);
        flashGlowEndTime   = explosion.getAnimationTimeForFrame(effectData.flashGlow.endAtFrame);

        flashLightStartTime = explosion.getAnimationTimeForFrame(effectData.flashLight.startAtFrame);
        flashLightEndTime   = explosion.getAnimationTimeForFrame(effectData.flashLight.endAtFrame);

        bigGlowStartTime = explosion.getAnimationTimeForFrame(effectData.bigGlow.startAtFrame);
        bigGlowEndTime   = explosion.getAnimationTimeForFrame(effectData.bigGlow.endAtFrame);
    }

    /**
     * Returns null when the effect sprite is missing, which leaves the matching field null so
     * update and teardown skip it.
     */
    private EffectSpriteInstance createGlow(GraphicsScene scene, GrenadeEffectData.ExplosionGlow glowData) {
        // Create the glow effect sprite
        EffectSprite2D glowSprite = Graphics.assets.effectSpriteData.get(glowData.sprite);
        if (glowSprite == null) {
            PulpHero.log.error("No explosion glow '{}' found", glowData.sprite);
            return null;
        }

        Graphics.assets.getEffectSpriteTextureRegion(tmpTextureRegion, glowSprite);
        final int glowWidth  = tmpTextureRegion.getRegionWidth();
        final int glowHeight = tmpTextureRegion.getRegionHeight();

        EffectSpriteInstanceData glow = new EffectSpriteInstanceData();
        // Centres the glow on the anchor. With an anchor x of 100 and a region width of 32, x is
        // 84 before the configured offset is added.
        glow.position = new IntVector2(explosionSpawnPosition.x - glowWidth / 2, explosionSpawnPosition.y - glowHeight / 2);
        glow.position.add(glowData.offset.x, glowData.offset.y);
        glow.dimensions = new IntVector2(glowWidth, glowHeight);
        // Depth comes from the anchor's z plus offset.z, separately from the 2D placement.
        glow.height     = explosionSpawnPosition.z + glowData.offset.z;
        glow.occlude    = true;

        EffectSpriteInstance instance = scene.addEffectSprite(glowSprite, glow, EffectSpriteBlendMode.Additive, TimeOfDay.Always);
        // Tint channels are configured on a 0–255 scale and scaled to 0–1, so 255 keeps a channel
        // and 128 roughly halves it; mul scales the instance's existing tint.
        instance.getTint().mul(
                glowData.tint.r / 255.0f,
                glowData.tint.g / 255.0f,
                glowData.tint.b / 255.0f,
                glowData.tint.a / 255.0f);

        return instance;
    }

    /**
     * Does nothing when the config has no light, leaving lightSource null.
     */
    private void createLightSource(GraphicsScene scene, GrenadeEffectData.LightSource lightData) {
        if (lightData.light == null)
            return;

        PointLightData light = new PointLightData();
        light.intensity = lightData.light.intensity;
        light.normalsScale = lightData.light.normalsScale;
        light.color.set(lightData.light.color);
        light.castShadow = lightData.light.castShadow;
        light.radius.set(lightData.light.radius);
        light.falloffRangeFactor = lightData.light.falloffRangeFactor;
        light.falloffExp = lightData.light.falloffExp;
        light.shapeTypeName = "sphere";
        // The light sits 24 units above the anchor, independent of any configured light position.
        light.position.set(explosionSpawnPosition.x, explosionSpawnPosition.y, explosionSpawnPosition.z + 24);
        lightSource = scene.addPointLight(light, TimeOfDay.Always);
    }

    @Override
    public boolean canLoopAnimation(VoxelSprite2DInstance instance) {
        return false;
    }

    @Override
    public void notifyAnimationLooped(VoxelSprite2DInstance instance) {
        PulpHero.context.forGraphicsScene(scene -> {
            scene.removeSprite(explosion);
            explosion.setController(null);
            explosion = null;
            if (flashGlow != null) { scene.removeEffectSprite(flashGlow); flashGlow = null; }
            if (bigGlow != null) { scene.removeEffectSprite(bigGlow); bigGlow = null; }
            if (lightSource != null) { scene.removePointLight(lightSource); lightSource = null; }
        });
    }

    @Override
    public void notifyAnimationFrame(VoxelSprite2DInstance instance, int frameIndex, ObjectMap<String, MetaData> frameMetaData) {
        if (frameIndex == effectData.flashGlow.startAtFrame)
            PulpHero.context.forGraphicsScene(scene -> flashGlow = createGlow(scene, effectData.flashGlow));

        if (frameIndex == effectData.flashLight.startAtFrame)
            PulpHero.context.forGraphicsScene(scene -> createLightSource(scene, effectData.flashLight));

        if (frameIndex == effectData.bigGlow.startAtFrame)
            PulpHero.context.forGraphicsScene(scene -> bigGlow = createGlow(scene, effectData.bigGlow));

        if (frameIndex == effectData.impact.startAtFrame)
            PulpHero.context.forGraphicsScene(scene -> {
                final GrenadeEffectData.Impact impact = effectData.impact;
                // Called by the decal supplier to scatter positions: a random angle in degrees and
                // a random distance below spread rotate and scale a unit x vector, truncated to
                // int. An angle of 90 and a distance of 10 offset the anchor by about (0, 10).
                Supplier<IntVector2> position = () -> {
                    final RandomNumbers random = PulpHero.volatileRandom;
                    IntVector2 p = new IntVector2(explosionSpawnPosition.x, explosionSpawnPosition.y);
                    float rotate = random.nextInt(359);
                    float distance = random.nextInt(impact.spread);
                    Vector2 tmpVec2 = new Vector2(1.0f, 0.0f).setAngle(rotate);
                    tmpVec2.scl(distance);
                    p.add((int) tmpVec2.x, (int) tmpVec2.y);
                    return p;
                };

                // Decals go onto the layer from getTopDecalLayerSortIndex(1, 0), and the voxel
                // refresh that follows makes them show up in the scene.
                scene.addDecals(
                        new DecalEffectSupplier(impact.decals, impact.count, position),
                        scene.getTopDecalLayerSortIndex(1, 0), null);

                scene.voxels.refresh(Graphics.executor, false);
            });
    }

    @Override
    public void notifyAnimationUpdate(VoxelSprite2DInstance instance, float animationTime, float timeDelta) {
        if (flashGlow != null) {
            float alpha = (animationTime - flashGlowStartTime) / (flashGlowEndTime - flashGlowStartTime);
            if (alpha <= 1.0f)
                flashGlow.getTint().a = 1.0f - alpha;
            else
                PulpHero.context.forGraphicsScene(scene -> {
                    scene.removeEffectSprite(flashGlow);
                    flashGlow = null;
                });
        }

        if (lightSource != null) {
            float alpha = (animationTime - flashLightStartTime) / (flashLightEndTime - flashLightStartTime);
            // Uses < instead of <=, so at exactly 1 the light is removed instead of being set to
            // zero intensity.
            if (alpha < 1.0f)
                lightSource.setIntensity(effectData.flashLight.light.intensity * (1.0f - alpha));
            else
                PulpHero.context.forGraphicsScene(scene -> {
                    scene.removePointLight(lightSource);
                    lightSource = null;
                });
        }

        if (bigGlow != null) {
            float alpha = (animationTime - bigGlowStartTime) / (bigGlowEndTime - bigGlowStartTime);
            if (alpha <= 1.0f)
                bigGlow.getTint().a = 1.0f - alpha;
            else
                PulpHero.context.forGraphicsScene(scene -> {
                    scene.removeEffectSprite(bigGlow);
                    bigGlow = null;
                });
        }
    }
}
