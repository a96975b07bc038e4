/*
 * Places a 2D effect sprite in the world as an object that carries attributes, with a blend mode
 * and a time-of-day filter. Each constructor hooks the instance to its data's attribute container,
 * so attributes added or removed later get onAdded or onRemoved with this instance. prepare then
 * calls onAdded for the attributes already there. Hit testing uses a rectangle built from the
 * sprite's texture region on first use, and tile coordinates are recomputed into one shared vector
 * on each request.
 */
package com.alrovel.pulp.graphics.voxel;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.Isometric;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.scene.EffectSpriteBlendMode;
import com.alrovel.pulp.graphics.scene.TimeOfDay;

public class EffectSpriteInstance extends EffectSprite2DInstance<EffectSpriteInstanceData> implements AttributeObject {

    /**
     * Null until the first isInside call, after which it keeps the rectangle computed at that
     * time.
     */
    private IntRectangle bounds;
    private final IntVector2 tileCoordinates = new IntVector2();
    private EffectSpriteBlendMode blendMode;
    private TimeOfDay timeOfDay;
    /**
     * Both the constructors and prepare call hookUpAttributeContainer, so this flag keeps the
     * listener pair from being registered twice.
     */
    private boolean attributeContainerHookedUp;

    /**
     * Base constructor for instance with given data. To be used when creating an object out a serialized json.
     */
    public EffectSpriteInstance(EffectSprite2D sprite, EffectSpriteInstanceData jsonData,
                                EffectSpriteBlendMode effectSpriteInstanceBlendMode,
                                TimeOfDay timeOfDay, boolean active) {
        super(sprite, jsonData, active);
        this.blendMode = effectSpriteInstanceBlendMode;
        this.timeOfDay = timeOfDay;
        hookUpAttributeContainer();
    }

    /**
     * Basic constructor for creating instance at given position with default data.
     */
    public EffectSpriteInstance(EffectSprite2D sprite, IntVector2 position, IntVector2 dimensions, EffectSpriteBlendMode effectSpriteInstanceBlendMode,
                                TimeOfDay timeOfDay) {
        super(sprite, new EffectSpriteInstanceData(), position, dimensions);
        this.blendMode = effectSpriteInstanceBlendMode;
        this.timeOfDay = timeOfDay;
        hookUpAttributeContainer();
    }

    /**
     * Copy constructor. Does a deep copy of the specific instance data from the given effect sprite instance.
     */
    public EffectSpriteInstance(EffectSpriteInstance other) {
        // The new data is built by the data copy constructor, so its attribute container comes
        // from getCopy rather than being the other instance's field. Blend mode and time of day
        // are taken over by reference.
        this(other.getEffectSprite(), new EffectSpriteInstanceData(other.getJsonData()),
                other.blendMode, other.timeOfDay, other.isActive());
    }

    /**
     * Actually places the sprite instance in the world.
     */
    public void prepare() {
        hookUpAttributeContainer();
        AttributeContainer container = jsonData.attributes;
        // Attributes already in the container are announced here one by one; attributes added
        // afterwards reach onAdded through the add-signal listener.
        for (int j = 0; j < container.getAttributes().size; j++) {
            GameObjectAttribute attribute = container.getAttributes().get(j);
            attribute.onAdded(this);
        }
    }

    public boolean isVisibleAtTimeOfDay(TimeOfDay requestedTimeOfDay) {
        return this.timeOfDay.matches(requestedTimeOfDay);
    }

    public void setTimeOfDay(TimeOfDay timeOfDay) {
        this.timeOfDay = timeOfDay;
    }

    public EffectSpriteBlendMode getBlendMode() {
        return blendMode;
    }

    public void setBlendMode(EffectSpriteBlendMode blendMode) {
        this.blendMode = blendMode;
    }

    /**
     * Converts the 2D position, with z set to 0, to geometry world space, then sizes the rectangle
     * to the texture region and centres it horizontally on that point. Example: a 32x48 region at
     * converted x 100 gives orig.x 84 and dims 32x48, spanning x 84 to 116. An odd width such as
     * 33 shifts by 16 through integer division.
     */
    private void calculateBounds() {
        bounds = new IntRectangle();
        EffectSprite2D sprite2D = getEffectSprite();
        IntVector3 newPosition = new IntVector3().set(getJsonData().position, 0);
        Isometric.convertToGeometryWorldPosition(newPosition, newPosition);
        TextureRegion region = new TextureRegion();
        Graphics.assets.getEffectSpriteTextureRegion(region, sprite2D);
        bounds = new IntRectangle();
        bounds.orig.set(newPosition);
        bounds.orig.x -= region.getRegionWidth()/2;

        bounds.dims.set(region.getRegionWidth(), region.getRegionHeight());
    }
    private void calculateTileCoordinates() {
        Queries.tiles.getTileFromGraphicsWorld(tileCoordinates, jsonData.position);
    }

    /**
     * setOwnerClass runs on every call, but the add and remove listeners are attached only on the
     * first.
     */
    private void hookUpAttributeContainer() {
        jsonData.attributes.setOwnerClass(EffectSpriteInstance.class);
        if (attributeContainerHookedUp) {
            return;
        }
        attributeContainerHookedUp = true;

        // The listener pair is added to the container's signals only once per instance.
        jsonData.attributes.addAttributeSignal.add((signal, object) -> {
            object.onAdded(EffectSpriteInstance.this);
        });

        jsonData.attributes.removeAttributeSignal.add((signal, object) -> {
            object.onRemoved(EffectSpriteInstance.this);
        });
    }

    @Override
    public AttributeContainer getContainer() {
        return jsonData.attributes;
    }

    @Override
    public boolean isInside(int x, int y) {
        // Built lazily, so the texture region is looked up only when a hit test first needs it.
        if (bounds == null) {
            calculateBounds();
        }
        return bounds.contains(x, y);
    }

    @Override
    public IntVector2 getTileCoordinates() {
        // Returns the same vector object every time and overwrites it on each call, so a caller
        // that keeps the reference sees later results.
        calculateTileCoordinates();
        return tileCoordinates;
    }
}
