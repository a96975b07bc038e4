/*
 * Placed instance of an effect sprite that tracks position, rotation, tint and a visibility value.
 * Each scene update moves visibility toward 0 or 1 depending on whether the sprite's center point
 * is seen. That is decided by a caller filter, a cached scene occluder-height sample, and a
 * per-pixel test against occluding voxel sprites in the static and dynamic visibility sets.
 * Position, dimensions and height live in jsonData; the float position mirrors it. The
 * one-argument update only forwards to the controller.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.PixmapRegion;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.math.Vector2;

public class EffectSprite2DInstance<T extends EffectSprite2DInstanceData> {

    protected T                     jsonData;
    private EffectSprite2D          sprite;
    private final Vector2           position         = new Vector2();
    private float                   rotation         = 0f;
    private final IntVector2        anchor           = new IntVector2();
    private final Color             tint             = new Color();
    private boolean                 active;
    /**
     * -1 marks "not yet updated", so the first fade jumps straight to 0 or 1.
     */
    private float                   visibility       = -1f;
    /**
     * The minimum z keeps the first cache comparison from matching unless height is that value
     * too.
     */
    private final IntVector3        occlusionSample  = new IntVector3(0, 0, Integer.MIN_VALUE);
    private boolean                 occlusionSampleResult = false;
    private EffectSprite2DInstanceController controller = defaultController;
    /**
     * Visibility changes by four times timeDelta per update, e.g. timeDelta 0.1 moves it by 0.4.
     */
    private static final float      VIS_FADE_SCALE   = 4f;

    public interface Filter {
        boolean apply(EffectSprite2DInstance instance, int cx, int cy, int h);
    }

    /**
     * The rotation origin starts at half the dimensions, e.g. 32x16 gives (16,8).
     */
    public EffectSprite2DInstance(EffectSprite2D sprite, T jsonData, boolean active) {
        this.jsonData = jsonData;
        this.active = active;
        linkToEffectSprite(sprite);

        position.set(jsonData.position.x, jsonData.position.y);
        anchor.set(jsonData.dimensions.x / 2, jsonData.dimensions.y / 2);
        tint.set(jsonData.tint);
    }

    /**
     * Overwrites jsonData's position and dimensions with new vectors copied from the arguments and
     * always starts active.
     */
    public EffectSprite2DInstance(EffectSprite2D sprite, T jsonData, IntVector2 position, IntVector2 dimensions) {
        this.jsonData = jsonData;
        this.active = true;
        jsonData.position = new IntVector2(position);
        jsonData.dimensions = new IntVector2(dimensions);
        linkToEffectSprite(sprite);

        this.position.set(jsonData.position.x, jsonData.position.y);
        anchor.set(jsonData.dimensions.x / 2, jsonData.dimensions.y / 2);
        tint.set(jsonData.tint);
    }

    private void linkToEffectSprite(EffectSprite2D sprite) {
        this.sprite = sprite;

        anchor.set(jsonData.dimensions.x / 2, jsonData.dimensions.y / 2);
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void update(float timeDelta) {
        controller.notifyUpdate(this, timeDelta);
    }

    /**
     * Does nothing while inactive, leaving visibility unchanged.
     */
    public void update(float timeDelta, VoxelScene scene, VoxelSprite2DVisSet staticSpriteVisSet, VoxelSprite2DVisSet dynamicSpriteVisSet, IntBoundingBox tmpAabb, BiConsumer<VoxelSprite2DInstance, PixmapRegion> regions, PixmapRegion tmpRegion, Filter filter) {
        if (!active) return;
        // Visibility is tested at the integer center, e.g. position (10,20) and dimensions (8,6)
        // give (14,23).
        int cx = jsonData.position.x + jsonData.dimensions.x / 2;
        int cy = jsonData.position.y + jsonData.dimensions.y / 2;
        int h = jsonData.height;
        // A rejected instance counts as occluded and skips all further tests, so it fades out.
        boolean filtered = !filter.apply(this, cx, cy, h);
        boolean occluded = filtered || jsonData.occlude;

        if (!filtered) {
            if (occluded) {
                // The scene is sampled again only when the center or height changes; otherwise the
                // stored result is reused.
                if (this.occlusionSample.equals(cx, cy, h)) {
                    occluded = occlusionSampleResult;
                } else {
                    int hits = scene.sampleOccluderHeight(tmpAabb, cx, cy, h);
                    // Occluded when the sampled height exceeds the instance height, e.g. 20
                    // against 16.
                    occluded = occlusionSampleResult = hits > h;
                    occlusionSample.set(cx, cy, h);
                }
            }
            // Sprite tests run only for occluding instances still visible; failing either set's
            // test occludes the instance.
            if (!occluded && jsonData.occlude) {
                occluded = !staticSpriteVisSet.test(instance -> testVis(instance, cx, cy, h, tmpAabb, regions, tmpRegion)) ||
                           !dynamicSpriteVisSet.test(instance -> testVis(instance, cx, cy, h, tmpAabb, regions, tmpRegion));
            }
        }

        if (occluded) {
            fadeOut(timeDelta);
        } else {
            fadeIn(timeDelta);
        }
    }

    /**
     * Returns false only when an occluding sprite has a pixel with a nonzero low byte at the
     * center point; every other case returns true.
     */
    private boolean testVis(VoxelSprite2DInstance instance, int cx, int cy, int h, IntBoundingBox tmpAabb, BiConsumer<VoxelSprite2DInstance, PixmapRegion> regions, PixmapRegion tmpRegion) {
        if (!instance.isEffectSpriteOccluder()) return true;

        // The box's origin vector is reused as scratch space and overwritten.
        IntVector3 position = tmpAabb.orig;

        instance.getPosition(position);
        Isometric.convertToGeometryWorldPosition(position, position);

        // Returns true when the height exceeds the center's distance above the sprite's position,
        // e.g. cy 40, sprite y 30, h 16 gives 16 > 10.
        if (h > cy - position.y) {
            return true;
        }

        regions.accept(instance, tmpRegion);
        int regionWidth = tmpRegion.getRegionWidth();
        int regionHeight = tmpRegion.getRegionHeight();
        // The region is centered horizontally on the sprite's x.
        position.x -= regionWidth / 2;

        if (!MathUtilsExt.contains(cx, position.x, position.x + regionWidth - 1)) {
            return true;
        }
        if (!MathUtilsExt.contains(cy, position.y, position.y + regionHeight - 1)) {
            return true;
        }

        // Pixel coordinates are relative to the region, honoring mirroring and passing the inverse
        // of the flip flag.
        int rgba = tmpRegion.getPixel(cx - position.x, cy - position.y, instance.isMirrored(), !instance.isFlipped());

        return (rgba & 0xFF) == 0;
    }

    /**
     * Steps toward 0 and clamps, e.g. 0.5 with timeDelta 0.1 gives 0.1.
     */
    private void fadeOut(float timeDelta) {
        if (visibility > -0.99f) {
            visibility = Math.max(visibility - (VIS_FADE_SCALE * timeDelta), 0f);
        } else {
            visibility = 0f;
        }
    }

    /**
     * Steps toward 1 and clamps, e.g. 0.8 with timeDelta 0.1 gives 1.
     */
    private void fadeIn(float timeDelta) {
        if (visibility > -0.99f) {
            visibility = Math.min(visibility + (VIS_FADE_SCALE * timeDelta), 1f);
        } else {
            visibility = 1f;
        }
    }

    public EffectSprite2D getEffectSprite() {
        return sprite;
    }

    public void getPosition(Vector2 out) {
        out.set(position);
    }

    public void getPosition(IntVector2 out) {
        out.set((int) position.x, (int) position.y);
    }

    public void getPosition(IntVector3 out, int z) {
        out.set((int) position.x, (int) position.y, z);
    }

    /**
     * The float position keeps fractions while jsonData is truncated, e.g. 3.7 is stored as 3;
     * update reads the truncated values.
     */
    public void setPosition(float x, float y) {
        position.x = x;
        position.y = y;
        jsonData.position.x = (int) x;
        jsonData.position.y = (int) y;
    }

    /**
     * Returns jsonData's own vector, so changes made through it move the visibility center.
     */
    public IntVector2 getDimensions() {
        return jsonData.dimensions;
    }

    public float vis() {
        return visibility;
    }

    public int getHeight() {
        return jsonData.height;
    }

    public void setHeight(int height) {
        jsonData.height = height;
    }

    public T getJsonData() {
        return jsonData;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public IntVector2 getRotationOrigin() {
        return anchor;
    }

    /**
     * Copies the values; the caller's vector is not kept.
     */
    public void setRotationOrigin(IntVector2 anchor) {
        this.anchor.set(anchor);
    }

    public Color getTint() {
        return tint;
    }

    /**
     * Compares only instance data, ignoring which sprite is used.
     */
    public boolean equals(EffectSprite2DInstanceData other) {
        return jsonData.equals(other);
    }

    public void setController(EffectSprite2DInstanceController controller) {
        // Passing null restores the shared no-op controller.
        this.controller = (controller != null) ? controller : defaultController;
    }

    @Override
    public boolean equals(Object obj) {
        if ((obj != null) && (obj instanceof EffectSprite2DInstance)) {
            EffectSprite2DInstance other = (EffectSprite2DInstance)obj;
            // Instances match when their sprites share a resource name and their data are equal.
            return java.util.Objects.equals(sprite.getResourceName(), other.sprite.getResourceName()) &&
                   jsonData.equals(other.jsonData);
        }
        return false;
    }

    /**
     * A single no-op controller shared by every instance that has none of its own.
     */
    private static EffectSprite2DInstanceController defaultController = new EffectSprite2DInstanceController() { };
}
