package com.alrovel.pulp.graphics.voxel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.alrovel.game.graphics.voxel.VoxelShadowId;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.scene.TimeOfDay;

/**
 * Represents an instance of a sprite that can be placed in the game world.
 *
 * ! This class needs to have {@link SpriteInstanceData} hooked up before use.
 */
public class SpriteInstance extends VoxelSprite2DInstance<SpriteInstanceData> implements AttributeObject {

    /**
     * Must be non-null before isVisibleAtTimeOfDay is called. Neither constructor nor setTimeOfDay
     * checks it.
     */
    private TimeOfDay timeOfDay;

    /* constructors */

    /**
     * Base constructor for instance with given data. To be used when creating an object out a serialized json.
     */
    public SpriteInstance(VoxelSprite2D sprite, SpriteInstanceData jsonData, VoxelShadowId shadowId,
                          TimeOfDay timeOfDay, boolean active, boolean dynamic) {
        super(sprite, jsonData, shadowId, active, dynamic);
        this.timeOfDay = timeOfDay;
    }

    /**
     * Basic constructor for creating instance at given position with default data.
     */
    public SpriteInstance(VoxelSprite2D sprite, IntVector3 position, TimeOfDay timeOfDay) {
        super(sprite, new SpriteInstanceData(), position);
        this.timeOfDay = timeOfDay;
    }

    /** Copy constructor. Does a deep copy of the specific instance data from the given sprite instance. */
    public SpriteInstance(SpriteInstance other) {
        // Deep copies the instance data. Sprite, shadowId and timeOfDay are shared with the
        // source, and active and dynamic flags are carried over.
        this(other.getSprite(), new SpriteInstanceData(other.getJsonData()), other.shadowId,
                other.timeOfDay, other.isActive(), other.isDynamic());
    }

    /** Actually places the sprite instance in the world. */
    public void prepare() {
        // Hooks up the signals first, then calls onAdded for each attribute already present. Later
        // additions reach onAdded through addAttributeSignal.
        hookUpAttributeContainer();
        AttributeContainer container = jsonData.attributes;
        for (int j = 0; j < container.getAttributes().size; j++) {
            GameObjectAttribute attribute = container.getAttributes().get(j);
            attribute.onAdded(this);
        }
    }

    public boolean isVisibleAtTimeOfDay(TimeOfDay requestedTimeOfDay) {
        return timeOfDay.matches(requestedTimeOfDay);
    }

    public void setTimeOfDay(TimeOfDay timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    /** Computes this sprite's bounding box in geometry world space from the region of its current animation frame. */
    public IntBoundingBox getAabb(IntBoundingBox out, TextureRegion tmpRegion) {

        // fetch region for bounds calculations
        Graphics.assets.getSpriteColorIndexMapRegion(tmpRegion, sprite, animationFrame);

        // The region of the current animation frame is used, so the box can change as the
        // animation advances.
        Isometric.convertToGeometryWorldPosition(out.orig, jsonData.position);
        // Centers the box on the position horizontally. A 32 px wide region moves x left by 16.
        out.orig.x -= tmpRegion.getRegionWidth() / 2;
        // Depth reuses the region height. A 32x48 region gives dims of 32, 48, 48.
        out.dims.set(tmpRegion.getRegionWidth(), tmpRegion.getRegionHeight(), tmpRegion.getRegionHeight());
        return out;
    }

    /* private implementation */

    private void hookUpAttributeContainer() {
        jsonData.attributes.setOwnerClass(SpriteInstance.class);

        jsonData.attributes.addAttributeSignal.add((signal, object) -> {
            object.onAdded(SpriteInstance.this);
        });

        jsonData.attributes.removeAttributeSignal.add((signal, object) -> {
            object.onRemoved(SpriteInstance.this);
        });
    }

    /* AttributeObject implementation */

    @Override
    public AttributeContainer getContainer() {
        return jsonData.attributes;
    }

    @Override
    public boolean isInside(int x, int y) {
        return intersects(x, y);
    }

    @Override
    public IntVector2 getTileCoordinates() {
        // Allocates a new vector on every call.
        return Queries.graphics.getTilePosition(new IntVector2(), this);
    }

    @Override
    public boolean intersects(int x, int y) {
        return Queries.graphics.intersects(this, x, y);
    }

    @Override
    public boolean intersectsTile(int tileX, int tileY) {
        return Queries.graphics.intersectsTile(this, tileX, tileY);
    }
}
