/*
 * Moves a thrown grenade sprite in a straight line across x/y toward a target, with an arched
 * height, and drags an optional glow, an optional point light and a trail sprite spawner along. A
 * positive spawnDelay keeps everything inactive by starting animationTime negative; notifyUpdate
 * counts that up and activates the parts when it crosses zero. startNow can re-anchor the start to
 * a unit's attach point and cut any remaining delay short. On arrival the grenade, glow and light
 * are removed, and willBeDone lets callers predict that tick.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.pulp.game.PulpHero;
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

public class GrenadeThrowAnimation implements VoxelSprite2DInstanceController {
    private final GrenadeEffectData.Projectile effectData;

    private SpriteInstance grenade;
    private EffectSpriteInstance glow;
    private PointLightSource light;
    private TrailSpriteController trail;

    /**
     * Copied in the constructor. startNow may overwrite sourcePosition with the hand position.
     */
    private final IntVector3 sourcePosition;
    private final IntVector3 targetPosition;

    /**
     * travelDistance counts down from travelFullDistance. Their ratio drives the height arc, and
     * it is set to -1 once the target is reached.
     */
    private float travelDistance;
    private float travelFullDistance;
    private Vector3 travelPosition;
    private Vector2 travelDirection;

    /**
     * Negative while a spawn delay is pending; notifyUpdate activates the parts when it would
     * cross zero.
     */
    private float animationTime = 0f;

    private static final PixmapRegion[] tmpRegion = { new PixmapRegion(), new PixmapRegion() };
    private static final TextureRegion tmpTextureRegion = new TextureRegion();

    /**
     * Indexed by the UnitAnimationView ordinal, so only ordinals 0–7 are valid; views 5–7 use a
     * mirrored unit sprite.
     */
    private static final boolean[] SPRITE_MIRRORED = {false, false, false, false, false, true, true, true,};

    public GrenadeThrowAnimation(IntVector3 sourcePosition, IntVector3 targetPosition, float spawnDelay, GrenadeEffectData effectData) {
        this.effectData = effectData.projectile;
        this.sourcePosition = new IntVector3(sourcePosition);
        this.targetPosition = new IntVector3(targetPosition);

        // All parts are created before the delay check below, so deactivation finds them; the
        // light and the glow may be null when not configured.
        PulpHero.context.forGraphicsScene(scene -> {
            createGrenade(scene);
            glow = createGlow(scene, this.effectData.glow);
            light = createLightSource(scene, this.effectData.light);
            trail = new TrailSpriteController(scene, this.effectData.trail);
        });

        if (spawnDelay > 0.0f) {
            if (grenade != null)
                grenade.setActive(false);

            if (glow != null)
                glow.setActive(false);

            if (light != null)
                light.setActive(false);

            animationTime = -spawnDelay;
        }
    }

    private void createGrenade(GraphicsScene scene) {
        // The direction covers x/y only and is normalised after its length is taken; z is computed
        // per tick from the arc instead of being stepped.
        travelPosition = new Vector3(sourcePosition.x, sourcePosition.y, sourcePosition.z);
        travelDirection = new Vector2(targetPosition.x, targetPosition.y);
        travelDirection.sub(travelPosition.x, travelPosition.y);
        travelDistance = travelFullDistance = travelDirection.len();
        travelDirection.nor();

        // Create grenade
        VoxelSprite2D sprite = Graphics.assets.spriteData.get(effectData.sprite);

        SpriteInstanceData grenadeData = new SpriteInstanceData();
        grenadeData.position = new IntVector3(sourcePosition);
        grenade = scene.addSprite(sprite, grenadeData, TimeOfDay.Always);
        grenade.setController(this);
    }

    /**
     * Returns null for an absent or empty sprite name, or a missing asset; notifyUpdate then skips
     * glow handling.
     */
    private EffectSpriteInstance createGlow(GraphicsScene scene, GrenadeEffectData.ProjectileGlow glowData) {
        if (glowData == null || glowData.sprite == null || glowData.sprite.isEmpty())
            return null;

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
        // Centred on the source like the explosion glow, but the 0–255 tint goes into the instance
        // data instead of scaling the created instance's tint.
        glow.position = new IntVector2(sourcePosition.x - glowWidth / 2, sourcePosition.y - glowHeight / 2);
        glow.position.add(glowData.offset.x, glowData.offset.y);
        glow.dimensions = new IntVector2(glowWidth, glowHeight);
        glow.height     = sourcePosition.z + glowData.offset.z;
        glow.occlude    = true;
        glow.tint.set(
                glowData.tint.r / 255.0f, glowData.tint.g / 255.0f,
                glowData.tint.b / 255.0f, glowData.tint.a / 255.0f);

        return scene.addEffectSprite(glowSprite, glow, EffectSpriteBlendMode.Additive, TimeOfDay.Always);
    }

    private PointLightSource createLightSource(GraphicsScene scene, PointLightData lightData) {
        if (lightData == null)
            return null;

        PointLightData light = new PointLightData();
        light.intensity = lightData.intensity;
        light.normalsScale = lightData.normalsScale;
        light.color.set(lightData.color);
        light.castShadow = lightData.castShadow;
        light.radius.set(lightData.radius);
        light.falloffRangeFactor = lightData.falloffRangeFactor;
        light.falloffExp = lightData.falloffExp;
        light.shapeTypeName = "sphere";
        // Source position plus the configured light offset; notifyUpdate applies the same offset
        // to each new travel position.
        light.position.set(sourcePosition).add(lightData.position);
        return scene.addPointLight(light, TimeOfDay.Always);
    }

    @Override
    public void notifyUpdate(VoxelSprite2DInstance instance, float timeDelta) {
        // Delay handling: if this tick still ends below zero, only time accumulates. Otherwise the
        // parts are activated and movement proceeds on the same tick using the full timeDelta.
        if (animationTime < 0.0f) {
            if (animationTime + timeDelta < 0.0f) {
                animationTime += timeDelta;
                return;
            } else {
                if (grenade != null)
                    grenade.setActive(true);

                if (glow != null)
                    glow.setActive(true);

                if (light != null)
                    light.setActive(true);
            }
        }

        // The step length is speed times delta; with a speed of 100 and a delta of 0.1 the grenade
        // advances 10 units along the normalised direction.
        float distance = timeDelta * effectData.speed;
        travelPosition.x += travelDirection.x * distance;
        travelPosition.y += travelDirection.y * distance;
        travelDistance -= distance;

        // Compute travel progress from 1.0 (at start) to 0 (at target)
        float t = travelDistance / travelFullDistance;

        // Interpolate height and add a sine arc of 'curveHeight' units
        float height = MathUtils.lerp(sourcePosition.z, targetPosition.z, 1.0f - t);
        // The sine arc is 0 at both ends and peaks mid-flight. With equal source and target z and
        // a curveHeight of 20, t = 0.5 gives a height of 20.
        height += (effectData.curveHeight * MathUtils.sin(MathUtils.PI * t));
        travelPosition.z = height;

        if (grenade != null)
            grenade.setPosition(new IntVector3((int) travelPosition.x, (int) travelPosition.y, (int) height));

        if (glow != null) {
            Graphics.assets.getEffectSpriteTextureRegion(tmpTextureRegion, glow.getEffectSprite());
            final int glowWidth  = tmpTextureRegion.getRegionWidth();
            final int glowHeight = tmpTextureRegion.getRegionHeight();

            // The glow's y also adds the arc height, so it is drawn raised with the grenade, and
            // the configured glow offset is reapplied every tick.
            glow.setPosition(
                    (travelPosition.x - glowWidth  * 0.5f) + effectData.glow.offset.x,
                    (travelPosition.y + height - glowHeight * 0.5f) + effectData.glow.offset.y);

            glow.setHeight((int) height + effectData.glow.offset.z);
        }

        if (light != null)
            light.setPosition(
                    (int) travelPosition.x + effectData.light.position.x,
                    (int) travelPosition.y + effectData.light.position.y,
                    (int) travelPosition.z + effectData.light.position.z, false);

        // Trail gets the current position even after arrival, since it is not stopped here.
        trail.update(timeDelta, travelPosition, travelDirection);

        // Arrival is judged by whether what remains is less than one more step. With a step of 10
        // and 8 left, the parts are removed and the distance is pinned to -1, so willBeDone stays
        // true for any positive delta.
        if (travelDistance < distance) {
            travelDistance = -1;

            PulpHero.context.forGraphicsScene(scene -> {
                if (grenade != null) {
                    scene.removeSprite(grenade);
                    grenade = null;
                }

                if (glow != null) {
                    scene.removeEffectSprite(glow);
                    glow = null;
                }

                if (light != null) {
                    scene.removePointLight(light);
                    light = null;
                }
            });
        }

        animationTime += timeDelta;
    }

    @Override
    public boolean canLoopAnimation(VoxelSprite2DInstance instance) {
        // Looping of the grenade sprite's own animation follows the projectile config.
        return effectData.loop;
    }

    /**
     * Applies the same test as the arrival check to a hypothetical delta, using the distance left
     * after the last update.
     */
    public boolean willBeDone(float deltaTime) {
        float distance = deltaTime * effectData.speed;
        return travelDistance < distance;
    }

    /**
     * Precondition: the grenade sprite exists, since it is read directly. The unit frame's width
     * centres the attach point, and the hand x is flipped for mirrored views; with a width of 32
     * and an attach x of 10, the offset is 21 mirrored and 10 otherwise.
     */
    public void startNow(SpriteInstance unit, UnitAnimationView unitBodyOrientation, IntVector2 unitAttachPoint) {
        int unitAnimationFrame = unit.getAnimationFrame();
        int unitDirection = unitBodyOrientation.ordinal();

        // Fetch the pixmaps for the unit and the grenade
        unit.getSprite().getPixmapRegion(unitAnimationFrame, tmpRegion[0]);

        boolean mirrored = SPRITE_MIRRORED[unitDirection];

        VoxelSprite2D sprite = grenade.getSprite();
        sprite.getPixmapRegion(0, tmpRegion[1]);

        ObjectMap<String, MetaData> metaData;
        metaData = sprite.getJsonData().animation.frames.get(0).metaData;

        // The grenade's own attach point comes from frame 0 metadata under "Grenade", defaulting
        // to zero; it is subtracted so that point lands on the unit's hand.
        MetaDataPoint attachMetaData = (MetaDataPoint) metaData.get("Grenade");
        IntVector2 attachPoint = new IntVector2(attachMetaData != null ? attachMetaData.point : IntVector2.ZERO);
        IntVector3 position = unit.getPosition(new IntVector3());
        position.x -= tmpRegion[0].getRegionWidth() / 2;

        if (mirrored)
            position.x += (tmpRegion[0].getRegionWidth() - 1) - unitAttachPoint.x;
        else
            position.x += unitAttachPoint.x;

        position.y += unitAttachPoint.y;
        position.z += unitAttachPoint.y;
        position.sub(attachPoint.x, attachPoint.y, 0);

        sourcePosition.set(position.x, position.y, position.z);
        travelPosition.set(position.x, position.y, position.z);
        grenade.setPosition(sourcePosition);

        // Direction and both distances are recomputed from the new source so the arc and the
        // arrival test match the moved start.
        travelDirection.set(targetPosition.x, targetPosition.y);
        travelDirection.sub(travelPosition.x, travelPosition.y);
        travelDistance = travelFullDistance = travelDirection.len();
        travelDirection.nor();

        // Shrinks any remaining delay to at most 0.001, so the next update activates the parts. A
        // value of -0.4 becomes -0.001, and non-negative values are untouched.
        animationTime = Math.max(animationTime, -0.001f);
    }
}
