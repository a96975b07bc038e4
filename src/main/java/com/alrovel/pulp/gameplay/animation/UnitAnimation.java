/*
 * Drives one unit's voxel sprite in the graphics scene. It looks up the animation variant for a
 * unit id, animation name and body orientation in PulpHero.unitAnimations, links that variant to a
 * scene sprite instance, and moves the instance along with the face-light rig that follows it. The
 * sprite instance calls back into this object as its controller. canLoopAnimation decides looping,
 * notifyAnimationLooped counts loops and relinks when a different variant resource comes back, and
 * notifyAnimationFrame turns named frame metadata points into weapon effects and listener calls.
 * Map offset and tile size are static and shared by every instance, so setMapOffsetAndSize has to
 * run before moveTo or moveToTile place sprites on the map.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.assets.meta.MetaData;
import com.alrovel.game.assets.meta.MetaDataPoint;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstanceController;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.effects.WeaponEffectInstance;
import com.alrovel.pulp.gameplay.effects.WeaponEffectType;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.scene.TimeOfDay;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

public class UnitAnimation implements VoxelSprite2DInstanceController {

    /**
     * Combined with an animation name id to look up animations in PulpHero.unitAnimations.
     */
    private final int unitNameId;
    private final UnitAnimationQueries queries;

    private UnitAnimationName currentAnimationName;
    private UnitAnimationView currentBodyOrientation;
    /**
     * The orientation-specific variant of currentAnimation; supplies the sprite resourceId and the
     * mirrored flag.
     */
    private UnitAnimationMap.AnimationData currentAnimationData;
    private UnitAnimationMap.Animation currentAnimation;

    private final SpriteInstance spriteInstance;
    private final UnitAnimationFaceLight faceLight;
    /**
     * Reset to 0 only when changeAnimation gets a non-null name, so changing only the orientation
     * keeps counting; incremented once per loop callback.
     */
    private int loopsSinceAnimationChanged;

    /**
     * Static and shared by all units; stored in pixels, because setMapOffsetAndSize multiplies it
     * by the tile size.
     */
    private static final IntVector2 mapOffset = new IntVector2();
    private static final IntVector2 mapTileSize = new IntVector2();

    private final IntVector3 positionOffset;
    /**
     * Scratch vector for position reads here; getGraphicsWorldPosition hands it out, so the next
     * move or read overwrites what it returned.
     */
    private final IntVector3 tmpIVec3 = new IntVector3();
    /**
     * Kept separate so the face-light supplier writing a position cannot clobber tmpIVec3 while a
     * move is using it.
     */
    private final IntVector3 tmpSupplierIVec3 = new IntVector3();

    /**
     * Starts as the no-op listener so frame and loop callbacks can call it before any real
     * listener is set.
     */
    private UnitAnimationListener listener = EMPTY_LISTENER;

    public UnitAnimation(
        int unitNameId,
        UnitAnimationQueries queries,
        UnitAnimationName currentAnimationName,
        UnitAnimationView currentBodyOrientation,
        IntVector3 positionOffset,
        String faceLightRoomName) {

        this.queries = queries;
        this.positionOffset = positionOffset;
        this.unitNameId = unitNameId;
        this.currentAnimationName = currentAnimationName;
        this.currentBodyOrientation = currentBodyOrientation;

        // Must run before the sprite lookup below, because it fills currentAnimationData; it
        // throws if neither the requested animation nor StandIdle has this orientation.
        fetchCurrentAnimationData();

        VoxelSprite2D sprite = Graphics.assets.spriteData.get(this.currentAnimationData.resourceId);

        SpriteInstanceData spriteInstanceData = new SpriteInstanceData(
            IntVector3.ZERO,
            true,
            false,
            this.currentAnimationData.mirrored,
            false,
            0f,
            true);

        spriteInstance = PulpHero.context
            .getGraphicsScene()
            .addSprite(sprite, spriteInstanceData, TimeOfDay.Always);

        // Registers this object as controller, so the sprite asks canLoopAnimation and reports
        // loops and frames here.
        spriteInstance.setController(this);
        spriteInstance.setActive(false);
        spriteInstance.setColor(ColorChannel.HiddenTint, 0.5f, 0.5f, 0.8f, 0.25f);

        // The supplier reads the sprite's live position, so faceLight.update always follows the
        // latest setPosition.
        faceLight = new UnitAnimationFaceLight(faceLightRoomName, () -> spriteInstance.getPosition(tmpSupplierIVec3));

        // Called after faceLight exists so the lights start hidden together with the sprite.
        setVisible(false);
    }

    public void update(float deltaTime) {
    }

    /**
     * Places the sprite at the centre of a tile-sized cell. With a map offset of (2,1) tiles and
     * tiles of (16,8), mapOffset is (32,8); screenX 10 gives floor(32 + 8 + 10) = 50 plus
     * positionOffset.x. The current z is kept.
     */
    public void moveTo(float screenX, float screenY) {
        spriteInstance.getPosition(tmpIVec3);

        spriteInstance.setPosition(
            MathUtils.floor(mapOffset.x + 0.5f * mapTileSize.x + screenX) + positionOffset.x,
            MathUtils.floor(mapOffset.y + 0.5f * mapTileSize.y + screenY) + positionOffset.y,
            tmpIVec3.z);

        faceLight.update();
    }

    /**
     * Keeps x and y and sets only z, then moves the face-light rig to match.
     */
    public void moveToHeight(float screenZ) {
        spriteInstance.getPosition(tmpIVec3);
        spriteInstance.setPosition(tmpIVec3.x, tmpIVec3.y, MathUtils.floor(screenZ) + positionOffset.z);

        faceLight.update();
    }

    /**
     * Converts tile indices to pixels; tileX 3 with 16-pixel tiles gives screenX 48.
     */
    public void moveToTile(int tileX, int tileY) {
        moveTo(tileX * mapTileSize.x, tileY * mapTileSize.y);
    }

    /**
     * A null name keeps the current animation and its loop count, and Keep leaves the orientation
     * unchanged. The variant is fetched again and relinked even when neither argument changes
     * anything.
     */
    public void changeAnimation(
        UnitAnimationName nextAnimationName,
        UnitAnimationView nextBodyOrientation,
        boolean forceResetAnimation) {

        if (nextAnimationName != null) {
            currentAnimationName = nextAnimationName;
            loopsSinceAnimationChanged = 0;
        }
        if (nextBodyOrientation != UnitAnimationView.Keep) {
            currentBodyOrientation = nextBodyOrientation;
        }

        fetchCurrentAnimationData();
        linkCurrentAnimationData(forceResetAnimation);
    }

    /**
     * When the requested animation has no variant for the orientation, logs an error and uses
     * StandIdle's variant for the same orientation. If that is missing too, it throws.
     */
    private void fetchCurrentAnimationData() {
        currentAnimation = PulpHero.unitAnimations.getAnimation(unitNameId, currentAnimationName.getId());
        currentAnimationData = currentAnimation.fetchAnimationVariant(currentBodyOrientation);
        
        if (currentAnimationData == null) {
            PulpHero.log.error("animation not found: {}", currentAnimationName.name());

            UnitAnimationMap.Animation fallbackAnimation = PulpHero.unitAnimations.getAnimation(unitNameId, UnitAnimationName.StandIdle.getId());
            currentAnimationData = fallbackAnimation.fetchAnimationVariant(currentBodyOrientation);
            
            // no stand idle fallback either
            if (currentAnimationData == null) {
                throw new GdxRuntimeExceptionWithLog(PulpHero.log, "animation not found: {}", currentAnimationName.name());
            }
        }
    }

    private void linkCurrentAnimationData(boolean resetAnimationTime) {
        VoxelSprite2D sprite = Graphics.assets.spriteData.get(currentAnimationData.resourceId);

        // A reversed animation plays by passing a negative speed to the sprite instance.
        float animationSpeed = currentAnimation.reversed ? -currentAnimation.speed : currentAnimation.speed;
        spriteInstance.linkToSprite(
            sprite,
            animationSpeed,
            currentAnimationData.mirrored,
            false,
            0f,
            resetAnimationTime,
            currentAnimation.randomiseStartTime);
    }

    // static

    public static void setMapOffsetAndSize(IntVector2 offset, IntVector2 tileSize) {
        // Converts the tile offset to pixels: offset (2,1) with tile size (16,8) stores (32,8).
        mapOffset.set(offset).mul(tileSize);
        mapTileSize.set(tileSize);
    }

    // getters / toggles

    public UnitAnimationName getCurrentAnimationName() {
        return currentAnimationName;
    }
    
    public UnitAnimationMap.Animation getCurrentAnimation() {
        return currentAnimation;
    }

    public UnitAnimationView getCurrentBodyOrientation() {
        return currentBodyOrientation;
    }

    /**
     * True once the current animation has completed at least one loop since its name last changed.
     */
    public boolean hasCurrentAnimationLooped() {
        return loopsSinceAnimationChanged > 0;
    }
    
    /**
     * Reads the elapsed time, relative to the animation, straight from the sprite instance.
     */
    public float getCurrentRelativeAnimationTimeElapsed() {
        return spriteInstance.getRelativeAnimationTimeElapsed();

    }

    /**
     * Shows or hides the sprite and every face-light item together.
     */
    public void setVisible(boolean visible) {
        spriteInstance.setActive(visible);
        faceLight.setActive(visible);
    }
    
    public void setAnimationSpeed(float animationSpeed) {
    	spriteInstance.setAnimationSpeed(animationSpeed, false);
    }

    public boolean isVisible() {
        return spriteInstance.isActive();
    }

    public void setColor(ColorChannel channel, Color c) {
        setColor(channel, c.r, c.g, c.b, c.a);
    }

    public void setColor(ColorChannel channel, float r, float g, float b, float a) {
        spriteInstance.setColor(channel, r, g, b, a);
    }

    /**
     * Returns the shared tmpIVec3, so callers must copy it to keep the value.
     */
    public IntVector3 getGraphicsWorldPosition() {
        return spriteInstance.getPosition(tmpIVec3);
    }

    // queries

    public void mapSpriteRegionOffset(IntVector2 intsInOut, PixmapRegion tmpRegion, UnitAnimationName animationName, UnitAnimationView bodyOrientation) {
        // Uses frame 0 of the given animation's sprite. When the variant is mirrored, x is flipped
        // first, then made relative to the region's centre. With width 32 and x 5, mirrored gives
        // 32-1-5 = 26 then 26-16 = 10, and unmirrored gives 5-16 = -11. y is left unchanged.
        UnitAnimationMap.Animation unitAnimation = PulpHero.unitAnimations.getAnimation(unitNameId, animationName.getId());
        UnitAnimationMap.AnimationData unitAnimationData = unitAnimation.fetchAnimationVariant(bodyOrientation);
        VoxelSprite2D sprite = Graphics.assets.spriteData.get(unitAnimationData.resourceId);

        sprite.getPixmapRegion(0, tmpRegion);

        // flip x
        if (unitAnimationData.mirrored) {
            intsInOut.x = tmpRegion.getRegionWidth() - 1 - intsInOut.x;
        }

        // sprite data is expected to match gameplay, where unit positions are in the middle
        intsInOut.x -= tmpRegion.getRegionWidth() / 2;
    }
    
    /**
     * Reads metadata from the first frame only. It returns null when the name is absent and throws
     * ClassCastException when the stored entry is not of metaDataType.
     */
    public <T extends MetaData> T queryAnimationMetaData(
    	UnitAnimationName animationName, UnitAnimationView bodyOrientation, 
    	String metaDataName, Class<T> metaDataType) {
    	
    	UnitAnimationMap.Animation unitAnimation = PulpHero.unitAnimations.getAnimation(unitNameId, animationName.getId());
        UnitAnimationMap.AnimationData unitAnimationData = unitAnimation.fetchAnimationVariant(bodyOrientation);
        VoxelSprite2D sprite = Graphics.assets.spriteData.get(unitAnimationData.resourceId);
        
        VoxelSprite2DAnimationData animationData = sprite.getJsonData().animation;
        ObjectMap<String, MetaData> frameMetaData = animationData.frames.get(0).metaData;
        return metaDataType.cast(frameMetaData.get(metaDataName));
    }

    // listener
    
    public void setCurrentListener(UnitAnimationListener listener) {
        this.listener = listener;
    }
        
    // controller

    @Override
    public boolean canLoopAnimation(VoxelSprite2DInstance instance) {
        // Looping follows the current animation's loop flag, not the variant.
        return currentAnimation.loop;
    }

    @Override
    public void notifyAnimationLooped(VoxelSprite2DInstance spriteInstance) {
        // Fetches the variant again for the same animation and orientation. Only when that gives a
        // different sprite resource is it linked, without resetting the animation time.
        int currentSpriteId = currentAnimationData.resourceId;
        UnitAnimationMap.AnimationData nextAnimationData = currentAnimation.fetchAnimationVariant(currentBodyOrientation);
        
        if (nextAnimationData != null) {
	        if (currentSpriteId != nextAnimationData.resourceId) {
	            currentAnimationData = nextAnimationData;
	            linkCurrentAnimationData(false);
	        }
        }

        loopsSinceAnimationChanged += 1;
        // Passes this object's SpriteInstance, not the callback parameter, to the listener.
        listener.notifyAnimationLooped(this.spriteInstance);
    }

    @Override
    public void notifyAnimationFrame(VoxelSprite2DInstance instance, int frameIndex, ObjectMap<String, MetaData> metaData) {
        // A Muzzle point takes precedence; Effect is used only when Muzzle is absent, and then the
        // effect is not rotated.
        MetaDataPoint muzzle = (MetaDataPoint)metaData.get("Muzzle", null);
        boolean rotateEffect = true;
        
        if (muzzle == null) {
            muzzle = (MetaDataPoint)metaData.get("Effect", null);
            rotateEffect = false;
        }

        if (muzzle != null) {
            // When muzzles are allowed and an active muzzle effect exists, that effect fires.
            // Projectiles spawn next, and their count sizes the cloned hit-or-miss effect
            // descriptions. notifySpawnMuzzle fires only when the muzzle effect exists.
            if (listener.canSpawnMuzzle()) {
                WeaponEffectInstance weaponEffect = queries.getActiveWeaponEffect(WeaponEffectType.Muzzle);
                if (weaponEffect != null) {
                    weaponEffect.spawnMuzzle(spriteInstance, currentBodyOrientation, muzzle, rotateEffect);

                    WeaponEffectInstance projectileEffect = queries.getActiveWeaponEffect(WeaponEffectType.Projectile);

                    if (projectileEffect != null) {
                        int count = projectileEffect.spawnProjectile(weaponEffect, queries, listener);
                        queries.cloneHitOrMissEffectDescs(count);
                    }
                    
                    listener.notifySpawnMuzzle();
                }
            }
            else if (listener.canSpawnGrenade()) {
                WeaponEffectInstance weaponEffect = queries.getGrenadeWeaponEffect(WeaponEffectType.Muzzle);
                if (weaponEffect != null) {
                    weaponEffect.spawnMuzzle(spriteInstance, currentBodyOrientation, muzzle, rotateEffect);
                }
                
            }
        }
        
        // Shell effects spawn whenever an active shell effect exists, without asking the listener.
        muzzle = (MetaDataPoint)metaData.get("Shell", null);
        if (muzzle != null) {
            WeaponEffectInstance weaponEffect = queries.getActiveWeaponEffect(WeaponEffectType.Shell);
            if (weaponEffect != null) {
                weaponEffect.spawnShell(spriteInstance, currentBodyOrientation, muzzle);
            }
        }

        MetaDataPoint hit = (MetaDataPoint)metaData.get("Hit", null);
        if (hit != null) {
            WeaponEffectInstance weaponEffect = queries.getActiveWeaponEffect(WeaponEffectType.Hit);
            if (weaponEffect != null) {
                // The variation value is passed on from the queries object unchanged.
                weaponEffect.spawnHit(spriteInstance, currentBodyOrientation, hit, queries.getHitEffectVariation());
            }
        }

        MetaDataPoint gren = (MetaDataPoint)metaData.get("Grenade", null);
        // Independent of the muzzle branch above, so a frame with both Muzzle and Grenade points
        // can fire a grenade muzzle effect and notifySpawnGrenade together.
        if (gren != null && listener.canSpawnGrenade()) {
            listener.notifySpawnGrenade(spriteInstance, currentBodyOrientation, gren.point);
        }
    }

    // pixel perfect

    public boolean intersects(int screenX, int screenY, boolean actualSpritesIntersectionOnly) {
        // Hit testing is delegated to the graphics queries for this unit's sprite instance.
        return Queries.graphics.intersects(spriteInstance, screenX, screenY, actualSpritesIntersectionOnly);
    }

    /**
     * Uses only interface defaults, so it refuses muzzle and grenade spawns.
     */
    private static final UnitAnimationListener EMPTY_LISTENER = new UnitAnimationListener() {};
}
