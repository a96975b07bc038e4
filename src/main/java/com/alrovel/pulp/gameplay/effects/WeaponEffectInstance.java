/*
 * Builds and animates the visual pieces of one weapon effect from a WeaponEffectData description:
 * muzzle flash, ejected shell casings, travelling projectiles with trails, and hit and miss
 * sprites, along with additive glows, point lights and ground decals in the graphics scene. The
 * public spawn methods create one Spawn object per piece, with muzzle, shell and projectile
 * repeated jsonData.count times, register it on the current map's effects layer and keep it in the
 * spawns list. The scene then calls back through the two controller interfaces, and each callback
 * finds the Spawn that owns the calling sprite and advances its delay, motion, light curve, glow
 * removal or decals. The shared spriteSpawnPosition field carries the anchor computed while a
 * sprite is created to the glow, light and decal code that runs after it, and spawnProjectile
 * reads it from the muzzle instance, so the muzzle must be spawned first.
 */
package com.alrovel.pulp.gameplay.effects;

import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstanceController;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.TrailSpriteController;
import com.alrovel.pulp.gameplay.animation.UnitAnimationListener;
import com.alrovel.pulp.gameplay.animation.UnitAnimationQueries;
import com.alrovel.pulp.gameplay.animation.UnitAnimationView;
import com.alrovel.pulp.gameplay.objects.GameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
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

/**
 * Acts as the controller of every voxel sprite it creates, so the scene's per-frame,
 * per-animation-frame and loop callbacks come back here; the effect-sprite update callback does
 * nothing, and projectile glows are moved from the projectile update instead.
 */
public class WeaponEffectInstance implements VoxelSprite2DInstanceController, EffectSprite2DInstanceController {
    /**
     * Effect description; its count and delay fields apply to every part this instance spawns.
     */
    private final WeaponEffectData jsonData;
    /**
     * Every spawn created here, searched linearly by sprite identity in the callbacks; its initial
     * capacity is jsonData.count.
     */
    private final Array<Spawn> spawns;

    /**
     * Common state of one spawned piece: its sprite, its optional glow and light, and
     * animationTime, which starts negative when jsonData.delay is set and counts up to zero before
     * the piece is shown. It extends GameObject so it can sit on the map's effects layer.
     */
    private static abstract class Spawn<T extends WeaponEffectData.Part> extends GameObject {
        final T jsonData;
        SpriteInstance sprite;
        EffectSpriteInstance glow;
        LightSpawn light;
        float animationTime;

        Spawn(T jsonData) {
            super();
            this.jsonData = jsonData;
        }
    }

    /**
     * Pairs a scene light with its fade parameters; the light is created at intensity 0, and
     * intensity holds the peak that the fade curves drive it toward.
     */
    private static class LightSpawn {
        final WeaponEffectData.LightParameters jsonData;
        PointLightSource lightSource;

        LightSpawn(WeaponEffectData.LightParameters jsonData) {
            this.jsonData = jsonData;
        }

        float intensity = 0;
    }

    private static class MuzzleSpawn extends Spawn<WeaponEffectData.Muzzle> {
        MuzzleSpawn(WeaponEffectData.Muzzle jsonData) {
            super(jsonData);
        }
    }

    private static class ShellSpawn extends Spawn<WeaponEffectData.Shell> {
        ShellSpawn(WeaponEffectData.Shell jsonData) {
            super(jsonData);
        }

        /**
         * Horizontal offset the shell drifts to over bounceTime, measured from
         * spriteSpawnPosition.
         */
        Vector2 shellTrajectory = new Vector2();
        /**
         * Eased bounce value from the previous update, compared with the new value to detect a
         * rebound.
         */
        float lastBounce;
    }

    private static class ProjectileSpawn extends Spawn<WeaponEffectData.Projectile> {
        final UnitAnimationQueries queries;
        final UnitAnimationListener listener;
        /**
         * Distance still to cover before the target; set to -1 once the projectile has finished.
         */
        float bulletTravelDistance;
        float bulletTravelTotalDistance;
        ProjectileSpawn(WeaponEffectData.Projectile jsonData, UnitAnimationQueries queries, UnitAnimationListener listener) {
            super(jsonData);
            this.queries = queries;
            this.listener = listener;
        }
        /**
         * Current position kept as floats so sub-pixel steps accumulate; z stays at the source
         * height because movement only changes x and y.
         */
        Vector3 bulletTravelPosition = new Vector3();
        Vector2 bulletTravelDirection = new Vector2();
        /**
         * Guards the finish block so that the listener is notified and the visuals are removed
         * only once.
         */
        boolean effectDoneSignaled = false;
        /**
         * Distance travelled since the last trail sprite was placed; bulletTrailSpawnPosition is
         * where that sprite went.
         */
        float bulletTrailSpawnDistance;
        Vector3 bulletTrailSpawnPosition = new Vector3();
        /**
         * Optional continuous trail driven from updateProjectile, separate from the trail sprites
         * placed at intervals.
         */
        TrailSpriteController trailSprite;
    }

    /**
     * Short-lived sprite dropped behind a projectile; it reuses the projectile's data and is
     * removed when its animation loops.
     */
    private static class TrailSpawn extends Spawn<WeaponEffectData.Part> {
        TrailSpawn(ProjectileSpawn projectile) {
            super(projectile.jsonData);
        }
    }

    private static class HitSpawn extends Spawn<WeaponEffectData.Hit> {
        /**
         * Suffix tried first when looking up the hit sprite, as the sprite name plus "_" plus the
         * variation.
         */
        final String spriteVariation;
        /**
         * Ordinal of the inverted body orientation, used to aim the decals.
         */
        int orientation;
        /**
         * Decals placed so far, capped by the hit data's decalCount; decalIteration counts the
         * calls that placed any.
         */
        int decalCount;
        int decalIteration;

        HitSpawn(WeaponEffectData.Hit jsonData, String spriteVariation) {
            super(jsonData);
            this.spriteVariation = spriteVariation;
        }
    }

    private static class MissSpawn extends Spawn<WeaponEffectData.Miss> {
        MissSpawn(WeaponEffectData.Miss jsonData) {
            super(jsonData);
        }

        /**
         * Set after the single miss decal is placed, so that later calls add none.
         */
        boolean doneDecal = false;
    }

    /**
     * Anchor of the most recently created muzzle, shell or hit sprite, with map x and y and the
     * height in z. The create*Sprite methods write it; glow, light and decal code read it right
     * after, as do updateShell and spawnProjectile on the muzzle instance.
     */
    private final IntVector3 spriteSpawnPosition = new IntVector3();

    /**
     * Scratch objects shared by all instances; each value is meaningful only until the next call
     * that writes it.
     */
    private final static PixmapRegion tmpRegion = new PixmapRegion();
    private final static TextureRegion tmpTextureRegion = new TextureRegion();
    private final static Vector3 tmpVec3 = new Vector3();
    private final static IntVector2 tmpIVec2 = new IntVector2();
    private final static IntVector3 tmpIVec3 = new IntVector3();

    /**
     * Indexed by UnitAnimationView ordinal; the last three of the eight directions use a
     * horizontally mirrored sprite, so x attach points are flipped as width - 1 - x.
     */
    private final static boolean[] SPRITE_MIRRORED = {
            false, false, false, false, false, true, true, true
    };

    /**
     * Degrees a rotating muzzle sprite turns for each of the eight direction ordinals.
     */
    private static final float[] MUZZLE_ROTATE = {
            0, -90 + 25, -90, -90 - 10, 180,
            90 + 10, 90, 90 - 25,
    };

    /**
     * Degrees a hit sprite turns for each direction ordinal; also the base angle for hit decals.
     */
    private static final float[] HIT_ROTATE = {
            0, -90 + 45, -90, -90 - 45, 180,
            90 + 45, 90, 90 - 45,
    };

    /**
     * Pixel heights added to muzzle and shell sprites; HIT_HEIGHT is the fixed anchor height used
     * for hits.
     */
    private final static int MUZZLE_HEIGHT_ADJUST = 4;
    private final static int SHELL_HEIGHT_ADJUST = 4;
    private final static int HIT_HEIGHT = 8;

    /**
     * Nothing is spawned until one of the spawn methods is called.
     */
    WeaponEffectInstance(WeaponEffectData jsonData) {
        super();
        this.jsonData = jsonData;
        spawns = new Array<>(jsonData.count);
    }

    /**
     * Creates jsonData.count muzzle spawns at the same attach point. With a delay, spawn i starts
     * hidden at animationTime -(i+1)*delay, so count 3 and delay 0.1 make the flashes appear at
     * 0.1, 0.2 and 0.3 seconds; with no delay all appear at once. A missing sprite stops the loop,
     * so no later spawns are created.
     */
    private void spawnSpriteAndGlow(WeaponEffectData.Muzzle part, SpriteInstance unit, UnitAnimationView unitBodyOrientation, MetaDataPoint attachPoint, boolean rotate) {
        if (part == null)
            return;

        final GraphicsScene scene = PulpHero.context.getGraphicsScene();
        for (int i = 0; i < jsonData.count; i++) {
            final MuzzleSpawn spawn = new MuzzleSpawn(part);
            // Also writes spriteSpawnPosition, from which the glow and light below are placed.
            spawn.sprite = createSprite(scene, part, unit, unit.getAnimationFrame(), unitBodyOrientation.ordinal(), attachPoint.point, rotate);
            if (spawn.sprite == null)
                break;
            spawn.glow = createGlow(scene, part, spriteSpawnPosition, null);
            spawn.light = createLightSource(scene, part.light, part.lightParams, spriteSpawnPosition);
            // Hidden pieces are switched on again by updateMuzzle once animationTime reaches zero.
            if (jsonData.delay > 0) {
                if (spawn.sprite != null) {
                    spawn.sprite.setActive(false);
                    spawn.sprite.setPlaying(false);
                }
                if (spawn.glow != null)
                    spawn.glow.setActive(false);
                if (spawn.light != null)
                    spawn.light.lightSource.setActive(false);
                spawn.animationTime = -(i + 1) * jsonData.delay;
            }
            // Registering on the map and in spawns is what lets the scene callbacks find and
            // update this piece.
            addToMap(spawn);
            spawns.add(spawn);
        }
    }

    public void spawnMuzzle(SpriteInstance unit, UnitAnimationView unitBodyOrientation, MetaDataPoint attachPoint, boolean rotate) {
        spawnSpriteAndGlow(jsonData.muzzle, unit, unitBodyOrientation, attachPoint, rotate);
    }

    /**
     * Creates jsonData.count shell casings that drop from the attach point with a bounce, each
     * with its own random sideways trajectory.
     */
    public void spawnShell(SpriteInstance unit, UnitAnimationView unitBodyOrientation, MetaDataPoint attachPoint) {
        final WeaponEffectData.Shell part = jsonData.shell;
        if (part == null)
            return;

        final GraphicsScene scene = PulpHero.context.getGraphicsScene();
        for (int i = 0; i < jsonData.count; i++) {
            final ShellSpawn spawn = new ShellSpawn(part);
            spawn.sprite = createShellSprite(scene, part, unit, unit.getAnimationFrame(), unitBodyOrientation.ordinal(), attachPoint.point);
            if (spawn.sprite == null)
                break;
            spawn.glow = createGlow(scene, part, spriteSpawnPosition, null);
            final RandomNumbers random = PulpHero.context.scene.random;
            // Trajectory is the body direction given a quarter turn clockwise (rotate90 with a
            // negative argument), then turned by a random angle within plus or minus
            // bounceAngleVariance degrees, then scaled to a random length between bounceMinRange
            // and bounceMaxRange. For body direction (0,1) the quarter turn gives (1,0), so with
            // no variance and a range of 10 the shell drifts to (10,0).
            spawn.shellTrajectory.set(unitBodyOrientation.getDirection());
            spawn.shellTrajectory.rotate90(-1);
            spawn.shellTrajectory.rotate(random.nextInt(-part.bounceAngleVariance, part.bounceAngleVariance));
            spawn.shellTrajectory.scl(random.nextInt(part.bounceMinRange, part.bounceMaxRange));
            // Shells have no light, so only the sprite and glow are hidden during the delay.
            if (jsonData.delay > 0) {
                spawn.sprite.setActive(false);
                spawn.sprite.setPlaying(false);
                if (spawn.glow != null)
                    spawn.glow.setActive(false);
                spawn.animationTime = -(i + 1) * jsonData.delay;
            }
            addToMap(spawn);
            spawns.add(spawn);
        }
    }

    /**
     * Fires jsonData.count projectiles toward the listener's target and returns how many were
     * requested, or 0 when the effect has no projectile part. The source is the anchor last
     * written on the muzzle instance, so spawnMuzzle must have run there first.
     */
    public int spawnProjectile(WeaponEffectInstance muzzle, UnitAnimationQueries queries, UnitAnimationListener listener) {
        final WeaponEffectData.Projectile part = jsonData.projectile;
        if (part == null)
            return 0;

        final IntVector3 sourcePosition = new IntVector3(muzzle.spriteSpawnPosition);
        final IntVector3 targetPosition = listener.getWeaponEffectTargetPosition(new IntVector3());
        final GraphicsScene scene = PulpHero.context.getGraphicsScene();
        for (int i = 0; i < jsonData.count; i++) {
            final ProjectileSpawn spawn = new ProjectileSpawn(part, queries, listener);
            final RandomNumbers random = PulpHero.context.scene.random;
            // Hit or miss is asked once per projectile with argument 0 to choose spreadOnHit or
            // spreadOnMiss; the target is then jittered in x and y by up to that many pixels
            // either way, independently for each projectile.
            final int spread = listener.doesWeaponEffectHit(0) ? part.spreadOnHit : part.spreadOnMiss;
            final IntVector3 targetPositionSpread = new IntVector3(targetPosition.x, targetPosition.y, targetPosition.z);
            targetPositionSpread.add(random.nextInt(-spread, spread), random.nextInt(-spread, spread), 0);
            spawn.bulletTravelPosition.set(sourcePosition.x, sourcePosition.y, sourcePosition.z);
            // Direction and distance are measured in x and y only, ignoring height. Example:
            // source (10,20) and target (40,60) give distance 50 and unit direction (0.6,0.8).
            spawn.bulletTravelDirection.set(targetPositionSpread.x, targetPositionSpread.y);
            spawn.bulletTravelDirection.sub(spawn.bulletTravelPosition.x, spawn.bulletTravelPosition.y);
            spawn.bulletTravelDistance = spawn.bulletTravelDirection.len();
            spawn.bulletTravelTotalDistance = spawn.bulletTravelDistance;
            spawn.bulletTravelDirection.nor();
            // Trail placement starts at the source with nothing accumulated.
            spawn.bulletTrailSpawnDistance = 0;
            spawn.bulletTrailSpawnPosition.set(spawn.bulletTravelPosition);
            spawn.sprite = createBulletSprite(scene, part, sourcePosition, spawn.bulletTravelDirection);
            // trail2 drives a continuous trail controller, while trail, checked in
            // spawnBulletTrail, places separate sprites at intervals.
            if (part.trail2 != null)
                spawn.trailSprite = new TrailSpriteController(scene, part.trail2);
            // The glow offset is read relative to the travel direction; see createGlow.
            spawn.glow = createGlow(scene, part, sourcePosition, spawn.bulletTravelDirection);
            spawn.light = createLightSource(scene, part.light, part.lightParams, sourcePosition);
            if (jsonData.delay > 0) {
                if (spawn.sprite != null)
                    spawn.sprite.setActive(false);
                if (spawn.glow != null)
                    spawn.glow.setActive(false);
                if (spawn.light != null)
                    spawn.light.lightSource.setActive(false);
                // Projectile sprites are only deactivated during the delay; updateProjectile
                // activates them and starts playback.
                spawn.animationTime = -(i + 1) * jsonData.delay;
            }
            addToMap(spawn);
            spawns.add(spawn);
        }
        return jsonData.count;
    }

    /**
     * Places one trail sprite at the projectile's current bulletTrailSpawnPosition, rotated to the
     * travel direction when the trail data asks for it. updateProjectile calls it once per
     * interval travelled.
     */
    private void spawnBulletTrail(ProjectileSpawn projectile) {
        final WeaponEffectData.TrailParameters trail = jsonData.projectile.trail;
        if (projectile.jsonData.trail == null)
            return;

        final GraphicsScene scene = PulpHero.context.getGraphicsScene();
        final TrailSpawn spawn = new TrailSpawn(projectile);
        spawn.sprite = createBulletTrailSprite(scene, trail, projectile.bulletTrailSpawnPosition, projectile.bulletTravelDirection);
        if (spawn.sprite == null)
            return;
        addToMap(spawn);
        spawns.add(spawn);
    }

    /**
     * Creates one hit sprite on the target unit, plus its glow, light and ground decals. Only one
     * spawn is made whatever the count, and the delay is applied once rather than per index.
     */
    public void spawnHit(SpriteInstance unit, UnitAnimationView unitBodyOrientation, MetaDataPoint attachPoint, String spriteVariation) {
        final WeaponEffectData.Hit part = jsonData.hit;
        if (part == null)
            return;

        // The orientation is inverted when the target is drawn mirrored, and forced to South when
        // the hit part does not rotate.
        if (unit.isMirrored())
            unitBodyOrientation = unitBodyOrientation.invert();
        if (!part.rotate)
            unitBodyOrientation = UnitAnimationView.South;

        final GraphicsScene scene = PulpHero.context.getGraphicsScene();
        final HitSpawn spawn = new HitSpawn(part, spriteVariation);
        // The orientation drives attach-point mirroring, and its inverse drives rotation and the
        // flipping of the hit sprite's own attach point.
        spawn.sprite = createHitSprite(scene, part, unit, unit.getAnimationFrame(), unitBodyOrientation.ordinal(),
                unitBodyOrientation.invert().ordinal(), attachPoint.point, spriteVariation);
        if (spawn.sprite == null)
            return;

        spawn.glow = createGlow(scene, part, spriteSpawnPosition, null);
        spawn.light = createLightSource(scene, part.light, part.lightParams, spriteSpawnPosition);
        // Decals are aimed from the inverse orientation, the same index used for HIT_ROTATE.
        spawn.orientation = unitBodyOrientation.invert().ordinal();
        if (jsonData.delay > 0) {
            spawn.sprite.setActive(false);
            spawn.sprite.setPlaying(false);
            if (spawn.glow != null)
                spawn.glow.setActive(false);
            if (spawn.light != null)
                spawn.light.lightSource.setActive(false);
            // With a delay, updateHit creates the decals when the hit becomes visible.
            spawn.animationTime = -jsonData.delay;
        } else {
            createHitDecals(spawn);
        }
        addToMap(spawn);
        spawns.add(spawn);
    }

    /**
     * Shows a miss sprite where a projectile stopped; updateProjectile calls it on the miss effect
     * instance. It creates a glow and light at the truncated integer position and, unless delayed,
     * the single miss decal.
     */
    private void spawnMiss(Vector3 projectilePosition) {
        final WeaponEffectData.Miss part = jsonData.miss;
        if (part == null)
            return;

        final GraphicsScene scene = PulpHero.context.getGraphicsScene();
        final MissSpawn spawn = new MissSpawn(part);
        spawn.sprite = createMissSprite(scene, part, projectilePosition);
        if (spawn.sprite == null)
            return;
        final IntVector3 glowPosition = new IntVector3((int)projectilePosition.x, (int)projectilePosition.y, (int)projectilePosition.z);
        spawn.glow = createGlow(scene, part, glowPosition, null);
        spawn.light = createLightSource(scene, part.light, part.lightParams, glowPosition);
        if (jsonData.delay > 0) {
            spawn.sprite.setActive(false);
            spawn.sprite.setPlaying(false);
            if (spawn.glow != null)
                spawn.glow.setActive(false);
            if (spawn.light != null)
                spawn.light.lightSource.setActive(false);
            spawn.animationTime = -jsonData.delay;
        } else {
            createMissDecal(spawn);
        }
        addToMap(spawn);
        spawns.add(spawn);
    }

    /**
     * Places a muzzle sprite so that its own attach point lands on the unit's attach point, and
     * records that point in spriteSpawnPosition. The attach point is the "Muzzle" metadata point,
     * else the "Effect" point, else the bottom centre of frame 0.
     */
    private SpriteInstance createSprite(GraphicsScene scene, WeaponEffectData.Muzzle part, SpriteInstance attachSprite,
                                        int attachSpriteAnimationFrame, int attachSpriteDirection, IntVector2 attachSpriteOffset, boolean rotate) {
        if (part.sprite == null)
            return null;

        // Mirroring follows the unit's direction; rotation is applied only when both the caller
        // and the part data allow it.
        final boolean mirrored = SPRITE_MIRRORED[attachSpriteDirection];
        rotate= rotate && part.rotate;
        final float rotation = rotate ? MUZZLE_ROTATE[attachSpriteDirection] : 0;

        final String spriteName = part.sprite;
        final VoxelSprite2D sprite = Graphics.assets.spriteData.get(spriteName);
        if (sprite == null) {
            PulpHero.log.error("No sprite '{}' found", spriteName);
            return null;
        }

        sprite.getPixmapRegion(0, tmpRegion);

        final int spriteWidth = tmpRegion.getRegionWidth();
        final ObjectMap<String, MetaData> metaData = sprite.getJsonData().animation.frames.get(0).metaData;
        MetaDataPoint attachMetaData = (MetaDataPoint) metaData.get("Muzzle");
        if (attachMetaData == null)
            attachMetaData = (MetaDataPoint) metaData.get("Effect");

        int spriteAttachX = spriteWidth / 2;
        int spriteAttachY = 0;
        if (attachMetaData != null) {
            spriteAttachX = attachMetaData.point.x;
            spriteAttachY = attachMetaData.point.y;
        }
        // Flips the sprite's attach x for mirrored directions: with width 8 and x 2, the mirrored
        // x is 5.
        if (mirrored)
            spriteAttachX = spriteWidth - 1 - spriteAttachX;

        // unitPosition may be the same object as tmpIVec3, and tmpRegion is refilled here with the
        // unit's frame. The muzzle width was therefore read above, and the unit values are used
        // before tmpIVec3 is overwritten below.
        final IntVector3 unitPosition = attachSprite.getPosition(tmpIVec3);
        attachSprite.getSprite().getPixmapRegion(attachSpriteAnimationFrame, tmpRegion);

        final int unitWidth = tmpRegion.getRegionWidth();
        int unitAttachX = attachSpriteOffset.x;
        final int unitAttachY = attachSpriteOffset.y;
        if (mirrored)
            unitAttachX = unitWidth - 1 - unitAttachX;

        final IntVector3 offset = part.offset;
        // Unit x is its centre, so its left edge plus the attach x gives the anchor. Example: a
        // unit at x 100 with frame width 20 and attach x 15 gives 105, or 94 when mirrored, where
        // the attach x becomes 4. Height is the attach y plus the offset's z.
        int positionX = unitPosition.x - unitWidth / 2 + unitAttachX + offset.x;
        int positionY = unitPosition.y + unitAttachY + offset.y;
        int positionH = unitAttachY + offset.z;
        spriteSpawnPosition.set(positionX, positionY, positionH);
        // Shifts the sprite so its attach point, not its centre, sits on the anchor: with sprite
        // width 8 and attach x 2 the sprite x becomes 105 - 2 + 4 = 107. The stored y is lowered
        // by the height, the same y-minus-z placement updateProjectile uses.
        positionX = positionX - spriteAttachX + spriteWidth / 2;
        positionY -= spriteAttachY;
        positionH += MUZZLE_HEIGHT_ADJUST;
        tmpIVec3.set(positionX, positionY - positionH, positionH);

        final SpriteInstanceData instanceData;
        instanceData = new SpriteInstanceData(tmpIVec3, false, false, false, false, rotation, false);
        final SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
        // Rotation pivots on the attach point, so a turned flash stays on the muzzle.
        instance.setRotationOrigin(tmpIVec2.set(spriteAttachX, spriteAttachY));
        instance.setController(this);
        return instance;
    }

    /**
     * Adds an additive glow centred on spawnPosition plus the glow offset. With a direction, the
     * offset is read in that direction's frame: its y part lies along the direction and its x part
     * lies across it. For direction (0,1) the offset is used as given; for (1,0), offset (2,5)
     * becomes (5,-2). Returns null when the part has no glow or the glow sprite is missing.
     */
    private EffectSpriteInstance createGlow(GraphicsScene scene, WeaponEffectData.Part part,
                                            IntVector3 spawnPosition, Vector2 spawnDirection) {
        if (part.glow == null)
            return null;

        final IntVector3 glowPosition = new IntVector3(spawnPosition);
        final EffectSprite2D glowSprite = Graphics.assets.effectSpriteData.get(part.glow.sprite);
        if (glowSprite == null) {
            PulpHero.log.error("No effect sprite '{}' found", part.glow.sprite);
            return null;
        }

        Graphics.assets.getEffectSpriteTextureRegion(tmpTextureRegion, glowSprite);
        final int glowWidth = tmpTextureRegion.getRegionWidth();
        final int glowHeight = tmpTextureRegion.getRegionHeight();
        final float offsX, offsY;
        if (spawnDirection != null) {
            offsX = part.glow.offset.y * spawnDirection.x + part.glow.offset.x * spawnDirection.y;
            offsY = -part.glow.offset.x * spawnDirection.x + part.glow.offset.y * spawnDirection.y;
        } else {
            offsX = part.glow.offset.x;
            offsY = part.glow.offset.y;
        }

        final EffectSpriteInstanceData glowData = new EffectSpriteInstanceData();
        // Position is the bottom-left corner, so half the glow size is subtracted to centre it;
        // height is the spawn's z plus the offset's z.
        glowData.position = new IntVector2((int)offsX + glowPosition.x - glowWidth / 2, (int)offsY + glowPosition.y - glowHeight / 2);
        glowData.dimensions = new IntVector2(glowWidth, glowHeight);
        glowData.height = spawnPosition.z + part.glow.offset.z;
        glowData.occlude = true;

        return scene.addEffectSprite(glowSprite, glowData, EffectSpriteBlendMode.Additive, TimeOfDay.Always);
    }

    /**
     * Centres a shell sprite horizontally on the unit's attach point, using the same anchor
     * arithmetic as createSprite but with no sprite attach point and no rotation. The anchor
     * stored in spriteSpawnPosition is where every shell's flight starts in updateShell.
     */
    private SpriteInstance createShellSprite(GraphicsScene scene, WeaponEffectData.Shell part, SpriteInstance attachSprite,
                                             int attachSpriteAnimationFrame, int attachSpriteDirection, IntVector2 attachSpriteOffset) {
        if (part.sprite == null)
            return null;

        final boolean mirrored = SPRITE_MIRRORED[attachSpriteDirection];
        final String spriteName = part.sprite;
        final VoxelSprite2D sprite = Graphics.assets.spriteData.get(spriteName);
        if (sprite == null) {
            PulpHero.log.error("No sprite '{}' found", spriteName);
            return null;
        }

        sprite.getPixmapRegion(0, tmpRegion);
        final int spriteWidth = tmpRegion.getRegionWidth();

        final IntVector3 unitPosition = attachSprite.getPosition(tmpIVec3);
        attachSprite.getSprite().getPixmapRegion(attachSpriteAnimationFrame, tmpRegion);

        final int unitWidth = tmpRegion.getRegionWidth();
        int unitAttachX = attachSpriteOffset.x;
        final int unitAttachY = attachSpriteOffset.y;
        if (mirrored)
            unitAttachX = unitWidth - 1 - unitAttachX;

        int positionX = unitPosition.x - unitWidth / 2 + unitAttachX + part.offset.x;
        int positionY = unitPosition.y + unitAttachY + part.offset.y;
        int positionH = unitAttachY + part.offset.z;
        spriteSpawnPosition.set(positionX, positionY, positionH);
        positionX -= spriteWidth / 2;
        positionH += SHELL_HEIGHT_ADJUST;
        tmpIVec3.set(positionX, positionY - positionH, positionH);
        final SpriteInstanceData instanceData;
        instanceData = new SpriteInstanceData(tmpIVec3, true, false, false, false, 0, true);
        final SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
        instance.setController(this);
        return instance;
    }

    /**
     * Places a projectile sprite at the source plus the part offset, drawn at y minus height. Its
     * rotation is direction.angle() + 270 degrees: for direction (0,1) the angle is 90 and the
     * total 360, the same as no turn.
     */
    private SpriteInstance createBulletSprite(GraphicsScene scene, WeaponEffectData.Projectile part, IntVector3 sourcePosition, Vector2 direction) {
        if (part.sprite == null)
            return null;

        final String spriteName = part.sprite;
        final VoxelSprite2D sprite = Graphics.assets.spriteData.get(spriteName);
        if (sprite == null) {
            PulpHero.log.error("No sprite '{}' found", spriteName);
            return null;
        }

        sprite.getPixmapRegion(0, tmpRegion);
        final IntVector3 instancePosition = new IntVector3(sourcePosition);
        instancePosition.add(part.offset);
        instancePosition.y -= instancePosition.z;

        final float rotate = direction.angle() + 270;

        final SpriteInstanceData instanceData;
        instanceData = new SpriteInstanceData(instancePosition, false, false, false, false, rotate, false);
        final SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
        instance.setController(this);
        return instance;
    }

    /**
     * Trail sprites lie at height 0 at the truncated trail position.
     */
    private SpriteInstance createBulletTrailSprite(GraphicsScene scene, WeaponEffectData.TrailParameters parameters, Vector3 position, Vector2 direction) {
        if (parameters.sprite == null)
            return null;

        final VoxelSprite2D sprite = Graphics.assets.spriteData.get(parameters.sprite);
        if (sprite == null) {
            PulpHero.log.error("No sprite {} found", parameters.sprite);
            return null;
        }

        sprite.getPixmapRegion(0, tmpRegion);
        final IntVector3 instancePosition = new IntVector3((int)position.x, (int)position.y, 0);

        final float rotate = parameters.rotate ? direction.angle() + 270 : 0;

        final SpriteInstanceData instanceData;
        instanceData = new SpriteInstanceData(instancePosition, false, false, false, false, rotate, false);
        final SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
        instance.setController(this);
        return instance;
    }

    /**
     * Looks up the hit sprite, preferring the variation name, and passes it through the
     * non-violent filter. It then places the sprite so that its "Hit" metadata point, or the
     * origin when that point is absent, lands on the unit's attach point. The anchor is stored
     * with the fixed HIT_HEIGHT.
     */
    private SpriteInstance createHitSprite(GraphicsScene scene, WeaponEffectData.Hit part, SpriteInstance attachSprite,
                                           int attachSpriteAnimationFrame, int attachSpriteDirection, int attachSpriteInvertDirection, IntVector2 attachSpriteOffset, String spriteVariation) {
        if (part.sprite == null)
            return null;

        attachSprite.getSprite().getPixmapRegion(attachSpriteAnimationFrame, tmpRegion);
        final int unitWidth = tmpRegion.getRegionWidth();
        final boolean mirrored = SPRITE_MIRRORED[attachSpriteDirection];
        VoxelSprite2D sprite = null;
        if (spriteVariation != null)
            sprite = Graphics.assets.spriteData.get(part.sprite + "_" + spriteVariation);
        if (sprite == null) {
            sprite = Graphics.assets.spriteData.get(part.sprite);
        }

        // The filter may return null; that is logged as an error only when the non-violent setting
        // is off.
        sprite = PulpHero.nonViolentMode.pacify(sprite);
        if (sprite == null) {
            if (!PulpHero.settings.game.nonViolent)
                PulpHero.log.error("No sprite '{}' (or variation) found", part.sprite);
            return null;
        }

        sprite.getPixmapRegion(0, tmpRegion);
        final ObjectMap<String, MetaData> metaData = sprite.getJsonData().animation.frames.get(0).metaData;
        final MetaDataPoint hitMetaData = (MetaDataPoint) metaData.get("Hit");
        final IntVector2 hitAttachPoint = new IntVector2(hitMetaData != null ? (hitMetaData.point) : IntVector2.ZERO);
        // The hit sprite's attach point is mirrored by the inverted direction's entry, not the
        // unit's own.
        if (SPRITE_MIRRORED[attachSpriteInvertDirection])
            hitAttachPoint.x = tmpRegion.getRegionWidth() - 1 - hitAttachPoint.x;

        final IntVector3 position = new IntVector3();
        // Starts from the unit's position with its depth offset, then moves from the unit's centre
        // to its attach point, flipping the attach x for mirrored directions.
        attachSprite.getPositionAndDepthOffset(position);
        position.x -= unitWidth / 2;
        if (mirrored)
            position.x += unitWidth - 1 - attachSpriteOffset.x;
        else
            position.x += attachSpriteOffset.x;
        position.y += attachSpriteOffset.y;
        position.add(part.offset);
        // Shifts left by the attach x measured from the sprite centre and down by the attach y, so
        // the attach point lands on the anchor.
        position.sub(hitAttachPoint.x - tmpRegion.getRegionWidth() / 2, hitAttachPoint.y, 0);
        spriteSpawnPosition.set(position.x, position.y, HIT_HEIGHT);

        final SpriteInstanceData instanceData;
        instanceData = new SpriteInstanceData(position, false, false, false, false, HIT_ROTATE[attachSpriteInvertDirection], false);
        final SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
        // Rotation pivots on the same attach point.
        instance.setRotationOrigin(hitAttachPoint);
        instance.setController(this);
        return instance;
    }

    /**
     * Miss sprites sit unrotated at height 0, at the truncated impact position plus the part
     * offset.
     */
    private SpriteInstance createMissSprite(GraphicsScene scene, WeaponEffectData.Miss part, Vector3 position) {
        if (part.sprite == null)
            return null;

        final VoxelSprite2D sprite = Graphics.assets.spriteData.get(part.sprite);
        if (sprite == null) {
            PulpHero.log.error("No sprite {} found", part.sprite);
            return null;
        }

        sprite.getPixmapRegion(0, tmpRegion);
        final IntVector3 instancePosition = new IntVector3((int)position.x, (int)position.y, 0);
        instancePosition.add(part.offset);

        final SpriteInstanceData instanceData;
        instanceData = new SpriteInstanceData(instancePosition, false, false, false, false, 0, false);
        final SpriteInstance instance = scene.addSprite(sprite, instanceData, TimeOfDay.Always);
        instance.setController(this);
        return instance;
    }

    /**
     * Adds a batch of hit decals scattered around the anchor. Each call places fewer decals
     * further out: call 0 places up to 3 at minimum distance 1, call 1 up to 2 at distance 5, and
     * call 2 onward 1 each at 9, 13 and so on, always capped by what is left under decalCount.
     * Example with decalCount 4: 3, then 1, then none. It runs once when the hit appears and again
     * on every animation frame through updateHitFrame.
     */
    private void createHitDecals(final HitSpawn spawn) {
        final GraphicsScene scene = PulpHero.context.getGraphicsScene();
        int count = Math.max(1, 3 - spawn.decalIteration);
        final int minDistance = 1 + 4 * spawn.decalIteration;

        final int maxCount = spawn.jsonData.decalCount;
        // A cap of zero means this hit has no decals.
        if (maxCount == 0)
            return;
        count = Math.min(count, maxCount - spawn.decalCount);
        // Once the cap is reached nothing more is added, and decalIteration stops advancing.
        if (count <= 0)
            return;
        spawn.decalCount += count;

        // Runs once per decal and reads spriteSpawnPosition each time. It picks a point in the
        // direction of the hit orientation's HIT_ROTATE angle plus 90 degrees, turned by a random
        // angle from nextInt(-22, 22), at minDistance plus a random value from nextInt(8). It then
        // adds the data's decalOffset.
        final Supplier<IntVector2> position = () -> {
            final RandomNumbers random = PulpHero.context.scene.random;
            final IntVector2 p = new IntVector2(spriteSpawnPosition.x, spriteSpawnPosition.y);
            final float rotate = HIT_ROTATE[spawn.orientation] + 90;
            final Vector2 direction = new Vector2(1, 0).setAngle(rotate);
            final float variance = random.nextInt(-22, 22);
            direction.rotate(variance);

            final int distance = minDistance + random.nextInt(4 * 2);
            direction.scl(distance);
            p.add((int)direction.x, (int)direction.y);
            final IntVector2 decalOffset = spawn.jsonData.decalOffset;
            p.add(decalOffset);

            return p;
        };

        // The supplier tracks the area its decals cover, and only that area of the scene's voxels
        // is refreshed afterwards.
        final DecalEffectSupplier supplier = new DecalEffectSupplier(spawn.jsonData.decals, count, position);
        scene.addDecals(supplier, scene.getTopDecalLayerSortIndex(1, 0), null);

        scene.voxels.refresh(Graphics.executor, supplier.getAabb(), false);

        spawn.decalIteration++;
    }

    /**
     * Adds the miss's single decal at the miss sprite's position plus decalOffset; doneDecal makes
     * repeat calls do nothing.
     */
    private void createMissDecal(final MissSpawn spawn) {
        if (spawn.doneDecal)
            return;

        final GraphicsScene scene = PulpHero.context.getGraphicsScene();

        final Supplier<IntVector2> position = () -> {
            final IntVector3 p3 = spawn.sprite.getPosition(new IntVector3());
            final IntVector2 p = new IntVector2(p3.x, p3.y);

            final IntVector2 decalOffset = spawn.jsonData.decalOffset;
            p.add(decalOffset);

            return p;
        };

        final DecalEffectSupplier supplier = new DecalEffectSupplier(new String[] {spawn.jsonData.decal}, 1, position);
        scene.addDecals(supplier, scene.getTopDecalLayerSortIndex(1, 0), null);

        scene.voxels.refresh(Graphics.executor, supplier.getAabb(), false);

        spawn.doneDecal = true;
    }

    /**
     * Builds a new PointLightData from the template's fields rather than adding the template
     * itself. The light starts at intensity 0, and the template's intensity is kept in the
     * LightSpawn as the peak for the fade code. Position is the spawn anchor plus the template's
     * position offset. Returns null when the part has no light.
     */
    private LightSpawn createLightSource(GraphicsScene scene, PointLightData pointLightData, WeaponEffectData.LightParameters pointLightParameters, IntVector3 position) {
        if (pointLightData == null)
            return null;

        final PointLightData lightData = new PointLightData();
        lightData.intensity = 0;
        lightData.normalsScale = pointLightData.normalsScale;
        lightData.color.set(pointLightData.color);
        lightData.castShadow = pointLightData.castShadow;
        lightData.radius.set(pointLightData.radius);
        lightData.falloffRangeFactor = pointLightData.falloffRangeFactor;
        lightData.falloffExp = pointLightData.falloffExp;
        lightData.shapeTypeName = pointLightData.shapeTypeName;
        lightData.position.set(position).add(pointLightData.position);

        LightSpawn spawn = new LightSpawn(pointLightParameters);
        spawn.lightSource = scene.addPointLight(lightData, TimeOfDay.Always);
        spawn.intensity = pointLightData.intensity;
        return spawn;
    }

    /**
     * Per-frame callback from any sprite this instance controls; only the spawn type that owns the
     * sprite matches its lookup, and projectile and trail spawns match none of these.
     */
    @Override
    public void notifyUpdate(VoxelSprite2DInstance instance, float timeDelta) {
        updateMuzzle(getSpawnForSpriteInstance(instance, MuzzleSpawn.class), timeDelta);
        updateShell(getSpawnForSpriteInstance(instance, ShellSpawn.class), timeDelta);
        updateHit(getSpawnForSpriteInstance(instance, HitSpawn.class), timeDelta);
        updateMiss(getSpawnForSpriteInstance(instance, MissSpawn.class), timeDelta);
    }

    /**
     * Delay handling shared by the update methods: while animationTime is negative it only counts
     * up, and on the step that would reach zero the sprite, glow and light are switched on, after
     * which time keeps accumulating. Example: -0.2 with steps of 0.15 waits at -0.05, then
     * activates and reaches 0.1.
     */
    private void updateMuzzle(MuzzleSpawn spawn, float timeDelta) {
        if (spawn == null)
            return;

        if (spawn.animationTime < 0) {
            if (spawn.animationTime + timeDelta < 0) {
                spawn.animationTime += timeDelta;
                return;
            }

            if (spawn.sprite != null) {
                spawn.sprite.setActive(true);
                spawn.sprite.setPlaying(true);
            }
            if (spawn.glow != null)
                spawn.glow.setActive(true);
            if (spawn.light != null)
                spawn.light.lightSource.setActive(true);
        }

        spawn.animationTime += timeDelta;
    }

    /**
     * Moves a visible shell along its bounce and drift curves until bounceTime has passed, then
     * detaches it from this controller and from the map.
     */
    private void updateShell(ShellSpawn spawn, float timeDelta) {
        if (spawn == null)
            return;

        if (spawn.animationTime < 0) {
            if (spawn.animationTime + timeDelta < 0) {
                spawn.animationTime += timeDelta;
                return;
            }

            if (spawn.sprite != null) {
                spawn.sprite.setActive(true);
                spawn.sprite.setPlaying(true);
            }
            if (spawn.glow != null)
                spawn.glow.setActive(true);
        }

        if (spawn.sprite != null && spawn.sprite.isActive()) {
            final IntVector3 position = spawn.sprite.getPosition(new IntVector3());

            // The eased value goes from 0 toward the anchor height over bounceTime, and the drawn
            // height is the anchor height minus it, so the shell falls to 0 and bounces. The drop
            // sound plays on each update where the eased value is lower than on the previous one,
            // that is, while the shell is rising again.
            final float bounce = MathUtilsExt.easeOutBounce(spawn.animationTime, 0, spriteSpawnPosition.z, spawn.jsonData.bounceTime);
            if (spawn.lastBounce - bounce > 0)
                PulpHero.sounds.getSound("weapon-general", "BulletShellDrop").play();
            spawn.lastBounce = bounce;
            position.z = (int)(spriteSpawnPosition.z - bounce);

            // Horizontal drift eases from 0 to the full trajectory over the same bounceTime.
            final float traject = MathUtilsExt.easeOutQuart(spawn.animationTime, 0, 1, spawn.jsonData.bounceTime);
            position.x = (int)(spriteSpawnPosition.x + spawn.shellTrajectory.x * traject);
            position.y = (int)(spriteSpawnPosition.y + spawn.shellTrajectory.y * traject);

            spawn.sprite.setPosition(position);

            // After bounceTime the shell receives no more callbacks here; its sprite stays in the
            // scene at its last position.
            if (spawn.animationTime > spawn.jsonData.bounceTime) {
                spawn.sprite.setController(null);
                removeFromMap(spawn);
            }
        }

        spawn.animationTime += timeDelta;
    }

    /**
     * Same delay handling as updateMuzzle; a delayed hit places its first decals when it becomes
     * visible.
     */
    private void updateHit(HitSpawn spawn, float timeDelta) {
        if (spawn == null)
            return;

        if (spawn.animationTime < 0) {
            if (spawn.animationTime + timeDelta < 0) {
                spawn.animationTime += timeDelta;
                return;
            }

            if (spawn.sprite != null) {
                spawn.sprite.setActive(true);
                spawn.sprite.setPlaying(true);
                createHitDecals(spawn);
            }
            if (spawn.glow != null)
                spawn.glow.setActive(true);
            if (spawn.light != null)
                spawn.light.lightSource.setActive(true);
        }

        spawn.animationTime += timeDelta;
    }

    /**
     * Same delay handling; a delayed miss places its decal when it becomes visible.
     */
    private void updateMiss(MissSpawn spawn, float timeDelta) {
        if (spawn == null)
            return;

        if (spawn.animationTime < 0) {
            if (spawn.animationTime + timeDelta < 0) {
                spawn.animationTime += timeDelta;
                return;
            }

            if (spawn.sprite != null) {
                spawn.sprite.setActive(true);
                spawn.sprite.setPlaying(true);
                createMissDecal(spawn);
            }
            if (spawn.glow != null)
                spawn.glow.setActive(true);
            if (spawn.light != null)
                spawn.light.lightSource.setActive(true);
        }

        spawn.animationTime += timeDelta;
    }

    /**
     * Animation-time callback: moves projectiles and runs the light fade for muzzle, hit and miss
     * pieces.
     */
    @Override
    public void notifyAnimationUpdate(VoxelSprite2DInstance instance, float animationTime, float timeDelta) {
        updateProjectile(getSpawnForSpriteInstance(instance, ProjectileSpawn.class), timeDelta);
        updateLight(getSpawnForSpriteInstance(instance, MuzzleSpawn.class));
        updateLight(getSpawnForSpriteInstance(instance, HitSpawn.class));
        updateLight(getSpawnForSpriteInstance(instance, MissSpawn.class));
    }

    /**
     * Only projectile sprites may loop, as their data says; every other sprite reports false.
     */
    @Override
    public boolean canLoopAnimation(VoxelSprite2DInstance instance) {
        final ProjectileSpawn projectile = getSpawnForSpriteInstance(instance, ProjectileSpawn.class);
        if (projectile != null)
            return projectile.jsonData.loop;
        return false;
    }

    /**
     * When a muzzle, hit, miss or trail sprite finishes a cycle, its sprite, glow and light leave
     * the scene and the spawn leaves the map. Shells and projectiles are ended by their own
     * updates.
     */
    @Override
    public void notifyAnimationLooped(VoxelSprite2DInstance instance) {
        removeSprite(getSpawnForSpriteInstance(instance, MuzzleSpawn.class));
        removeSprite(getSpawnForSpriteInstance(instance, HitSpawn.class));
        removeSprite(getSpawnForSpriteInstance(instance, MissSpawn.class));
        removeSprite(getSpawnForSpriteInstance(instance, TrailSpawn.class));
    }

    /**
     * Scene removal runs through forGraphicsScene, and the fields are nulled so later updates on
     * this spawn skip them. The controller is cleared so the removed sprite sends no more
     * callbacks here.
     */
    private void removeSprite(final Spawn spawn) {
        if (spawn == null)
            return;
        PulpHero.context.forGraphicsScene(scene -> {
            if (spawn.sprite != null) {
                scene.removeSprite(spawn.sprite);
                spawn.sprite.setController(null);
                spawn.sprite = null;
            }
            if (spawn.glow != null) {
                scene.removeEffectSprite(spawn.glow);
                spawn.glow = null;
            }
            if (spawn.light != null) {
                scene.removePointLight(spawn.light.lightSource);
                spawn.light = null;
            }
        });
        removeFromMap(spawn);
    }

    /**
     * Per-frame-index callback: frame-based glow removal for any spawn type, and another batch of
     * decals for hits.
     */
    @Override
    public void notifyAnimationFrame(VoxelSprite2DInstance instance, int frameIndex, ObjectMap<String, MetaData> frameMetaData) {
        updateGlowFrame(frameIndex, getSpawnForSpriteInstance(instance));
        updateHitFrame(getSpawnForSpriteInstance(instance, HitSpawn.class));
    }

    /**
     * Time-based glow removal, used by projectiles: a removeAtTime above 0.001 removes the glow
     * once animationTime passes it, and smaller values keep the glow.
     */
    private void updateGlow(Spawn<?> spawn) {
        if (spawn == null)
            return;

        if (spawn.glow != null) {
            boolean remove = false;
            if (spawn.jsonData.glow.removeAtTime > 1E-3f)
                remove = spawn.animationTime > spawn.jsonData.glow.removeAtTime;
            if (remove) {
                PulpHero.context.forGraphicsScene(scene -> {
                    scene.removeEffectSprite(spawn.glow);
                    spawn.glow = null;
                });
            }
        }
    }

    /**
     * Frame-based glow removal: with removeAtFrame 3 the glow goes when frame index 3 or later is
     * reported, and a value of 0 or less keeps it.
     */
    private void updateGlowFrame(int frameIndex, Spawn<?> spawn) {
        if (spawn == null)
            return;

        if (spawn.glow != null) {
            boolean remove = false;
            if (spawn.jsonData.glow.removeAtFrame > 0)
                remove = frameIndex >= spawn.jsonData.glow.removeAtFrame;
            if (remove) {
                PulpHero.context.forGraphicsScene(scene -> {
                    scene.removeEffectSprite(spawn.glow);
                    spawn.glow = null;
                });
            }
        }
    }

    private void updateHitFrame(HitSpawn spawn) {
        if (spawn == null)
            return;

        createHitDecals(spawn);
    }

    /**
     * Glows need no per-frame work of their own here.
     */
    @Override
    public void notifyUpdate(EffectSprite2DInstance<?> instance, float timeDelta) { }

    /**
     * Moves a projectile at travelSpeed along its fixed direction on each animation update,
     * dragging its glow, light and trail along. It finishes the projectile once the next step
     * would bring its front within reach of the target, and it drops interval trail sprites behind
     * it. Delay handling matches updateMuzzle.
     */
    private void updateProjectile(final ProjectileSpawn spawn, float timeDelta) {
        if (spawn == null)
            return;

        if (spawn.animationTime < 0) {
            if (spawn.animationTime + timeDelta < 0) {
                spawn.animationTime += timeDelta;
                return;
            }

            if (spawn.sprite != null) {
                spawn.sprite.setActive(true);
                spawn.sprite.setPlaying(true);
            }
            if (spawn.glow != null)
                spawn.glow.setActive(true);
            if (spawn.light != null)
                spawn.light.lightSource.setActive(true);
        }

        // Example: travelSpeed 200 and a step of 0.1 move 20 pixels.
        final float travelDistance = timeDelta * spawn.jsonData.travelSpeed;
        spawn.bulletTravelPosition.add(spawn.bulletTravelDirection.x * travelDistance, spawn.bulletTravelDirection.y * travelDistance, 0);

        int spriteHeight = 0;
        if (spawn.sprite != null) {
            // Drawn at y minus height; the first frame's height serves as the projectile's length
            // for the light placement and the end check.
            spawn.sprite.setPosition((int) spawn.bulletTravelPosition.x, (int) (spawn.bulletTravelPosition.y - spawn.bulletTravelPosition.z), (int) spawn.bulletTravelPosition.z);
            spawn.sprite.getSprite().getPixmapRegion(0, tmpRegion);
            spriteHeight = tmpRegion.getRegionHeight();
        }

        if (spawn.glow != null) {
            Graphics.assets.getEffectSpriteTextureRegion(tmpTextureRegion, spawn.glow.getEffectSprite());
            final int glowWidth = tmpTextureRegion.getRegionWidth();
            final int glowHeight = tmpTextureRegion.getRegionHeight();
            // Same direction-relative offset as createGlow, recomputed each step so the glow
            // follows the projectile.
            final float offsX = spawn.jsonData.glow.offset.y * spawn.bulletTravelDirection.x + spawn.jsonData.glow.offset.x * spawn.bulletTravelDirection.y;
            final float offsY = -spawn.jsonData.glow.offset.x * spawn.bulletTravelDirection.x + spawn.jsonData.glow.offset.y * spawn.bulletTravelDirection.y;
            spawn.glow.setPosition(offsX + spawn.bulletTravelPosition.x - glowWidth * 0.5f, offsY + spawn.bulletTravelPosition.y - glowHeight * 0.5f);

            updateGlow(spawn);
        }

        if (spawn.light != null) {
            final PointLightSource light = spawn.light.lightSource;
            final IntVector3 lightPosition = light.getPosition(false);
            // The light sits one sprite length ahead of the position along the direction, at its
            // original height.
            light.setPosition(
                    (int)(spawn.bulletTravelPosition.x + spawn.bulletTravelDirection.x * spriteHeight),
                    (int)(spawn.bulletTravelPosition.y + spawn.bulletTravelDirection.y * spriteHeight),
                    lightPosition.z,
                    false
            );

            updateLightForProjectile(spawn);
        }

        if (spawn.trailSprite != null) {
            // The continuous trail is fed the sprite's drawn integer position, not the float
            // position.
            spawn.sprite.getPosition(tmpIVec3);
            tmpVec3.set(tmpIVec3.x, tmpIVec3.y, tmpIVec3.z);
            spawn.trailSprite.update(timeDelta, tmpVec3, spawn.bulletTravelDirection);
        }

        // Finish test: with a total of 100, 20 per step and a sprite length of 6, the remaining
        // distance goes 80, 60, 40, 20, and at 20, 20 - 6 is under 20, so the projectile finishes
        // there. The position then advances one sprite length so the miss effect appears at the
        // projectile's front.
        spawn.bulletTravelDistance -= travelDistance;
        if (spawn.bulletTravelDistance - spriteHeight < travelDistance && !spawn.effectDoneSignaled) {
            spawn.bulletTravelPosition.x += spawn.bulletTravelDirection.x * spriteHeight;
            spawn.bulletTravelPosition.y += spawn.bulletTravelDirection.y * spriteHeight;
            spawn.bulletTravelDistance = -1;

            // The listener is told before the miss is spawned and the visuals are removed.
            spawn.listener.notifyWeaponEffectDone();

            // On a miss, the miss effect is looked up through queries and spawned at the end
            // point, and the sound is chosen by weapon type, then by text in the entity id,
            // falling back to a ricochet.
            if (!spawn.listener.doesWeaponEffectHit(0)) {
                final WeaponEffectInstance miss = spawn.queries.getActiveWeaponEffect(WeaponEffectType.Miss);
                if (miss != null)
                    miss.spawnMiss(spawn.bulletTravelPosition);
                if (spawn.listener.getWeaponType() == Weapon.WeaponType.Disintegrator) {
                    PulpHero.sounds.getSound("weapon-general", "DisintegratorMiss").play();
                } else if (spawn.listener.getEntityId().contains("necromancer")) {
                    PulpHero.sounds.getSound("weapon-general", "NecromancerMiss").play();
                } else if (spawn.listener.getEntityId().contains("infected")) {
                    PulpHero.sounds.getSound("weapon-general", "InfectedMiss").play();
                } else {
                    PulpHero.sounds.getSound("weapon-general", "BulletRicochet").play();
                }
            }
            PulpHero.context.forGraphicsScene(scene -> {
                if (spawn.sprite != null) {
                    scene.removeSprite(spawn.sprite);
                    spawn.sprite = null;
                }
                if (spawn.glow != null) {
                    scene.removeEffectSprite(spawn.glow);
                    spawn.glow = null;
                }
                if (spawn.light != null) {
                    scene.removePointLight(spawn.light.lightSource);
                    spawn.light = null;
                }
            });
            // The spawn leaves the map, but trail placement below still runs in this same call.
            spawn.effectDoneSignaled = true;
            removeFromMap(spawn);
        }

        // Trail sprites are placed every interval units of travel. Each step adds the distance
        // moved, and each whole interval moves bulletTrailSpawnPosition interval units toward the
        // current position and drops a sprite there. Example: interval 4 and 10 units moved give
        // two sprites, with 2 carried over.
        if (spawn.jsonData.trail != null) {
            final float interval = spawn.jsonData.trail.interval;
            spawn.bulletTrailSpawnDistance += travelDistance;
            while (spawn.bulletTrailSpawnDistance >= interval) {
                tmpVec3.set(spawn.bulletTravelPosition).sub(spawn.bulletTrailSpawnPosition).nor().scl(interval);
                spawn.bulletTrailSpawnPosition.add(tmpVec3);
                spawnBulletTrail(spawn);
                spawn.bulletTrailSpawnDistance -= interval;
            }
        }

        spawn.animationTime += timeDelta;
    }

    /**
     * Fades a muzzle, hit or miss light over its sprite's animation. It eases up from 0 to the
     * stored peak until the time of frame maxIntensityAtFrame, then eases from the peak down to 0
     * over the rest of the animation. Lights that are absent or not yet active are left alone.
     */
    private void updateLight(Spawn spawn) {
        if (spawn == null)
            return;
        if (spawn.light == null || !spawn.light.lightSource.isActive())
            return;

        final SpriteInstance sprite = spawn.sprite;
        final float totalTime = sprite.getAnimationLength();
        final float currentTime = sprite.getRelativeAnimationTimeElapsed() * totalTime;
        final float maxIntensityTime = sprite.getAnimationTimeForFrame(spawn.light.jsonData.maxIntensityAtFrame);
        float intensity = spawn.light.intensity;

        if (currentTime < maxIntensityTime)
            intensity = MathUtilsExt.easeOutQuart(currentTime, 0, intensity, maxIntensityTime);
        else
            intensity = MathUtilsExt.easeOutQuart(currentTime - maxIntensityTime, intensity, -intensity, totalTime - maxIntensityTime);
        spawn.light.lightSource.setIntensity(intensity, false);
    }

    /**
     * Projectile variant: eases up toward the peak while animationTime is before the peak frame's
     * time and holds the peak afterwards, with no fade-out; the light is removed when the
     * projectile finishes.
     */
    private void updateLightForProjectile(ProjectileSpawn spawn) {
        if (spawn == null)
            return;
        if (spawn.light == null || !spawn.light.lightSource.isActive())
            return;

        final SpriteInstance sprite = spawn.sprite;
        final float totalTime = sprite.getAnimationLength();
        final float currentTime = sprite.getRelativeAnimationTimeElapsed() * totalTime;
        final float maxIntensityTime = sprite.getAnimationTimeForFrame(spawn.light.jsonData.maxIntensityAtFrame);
        float intensity = spawn.light.intensity;

        if (spawn.animationTime < maxIntensityTime)
            intensity = MathUtilsExt.easeOutQuart(currentTime, 0, intensity, maxIntensityTime);
        spawn.light.lightSource.setIntensity(intensity, false);
    }

    /**
     * Spawns join the effects layer of the map that is current at spawn time.
     */
    private void addToMap(Spawn spawn) {
        PulpHero.context.scene.simulation.currentMap.getEffectsLayer().addGameObject(spawn);
    }

    /**
     * Removes the spawn from whichever layer it is on.
     */
    private void removeFromMap(Spawn spawn) {
        spawn.getLayer().removeGameObject(spawn);
    }

    /**
     * First spawn of any type that owns this sprite, compared by reference.
     */
    private Spawn getSpawnForSpriteInstance(VoxelSprite2DInstance instance) {
        for (Spawn spawn: spawns) {
            if (spawn.sprite == instance)
                return spawn;
        }
        return null;
    }

    /**
     * Same search limited to an exact class match, so a subclass instance is never returned for
     * its parent type.
     */
    private<T extends Spawn> T getSpawnForSpriteInstance(VoxelSprite2DInstance instance, Class<T> type) {
        for (Spawn spawn: spawns) {
            if (spawn.sprite == instance && spawn.getClass().equals(type))
                return (T) spawn;
        }
        return null;
    }
}
