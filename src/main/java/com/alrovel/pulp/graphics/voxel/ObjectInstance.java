package com.alrovel.pulp.graphics.voxel;

import com.badlogic.gdx.math.IntBoundingBox;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.graphics.voxel.VoxelSprite;
import com.alrovel.game.graphics.voxel.VoxelSpriteViewInstance;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 * Represents an instance of a game object that can be placed in the game world.
 *
 * ! This class needs to have {@link ObjectInstanceData} hooked up before use.
 */
public class ObjectInstance extends VoxelSpriteViewInstance<ObjectInstanceData> implements AttributeObject {

    /* constructors */

    /**
     * Base constructor for instance with given data. To be used when creating an object out a serialized json.
     */
    public ObjectInstance(VoxelSprite sprite, ObjectInstanceData jsonData) {
        super(sprite, jsonData);
    }

    /** Copy constructor. Does a deep copy of the specific instance data from the given object instance. */
    public ObjectInstance(ObjectInstance other) {
        // The instance data is deep copied. The sprite is the source view's sprite, shared.
        super(other.view.sprite, new ObjectInstanceData(other.jsonData));
    }

    /** Actually places the object instance in the world. */
    public void prepare() {
        // Hooks up the signals first, then calls onAdded for each attribute already present. Later
        // additions come through addAttributeSignal.
        hookUpAttributeContainer();
        AttributeContainer container = jsonData.attributes;
        for (int j = 0; j < container.getAttributes().size; j++) {
            GameObjectAttribute attribute = container.getAttributes().get(j);
            attribute.onAdded(this);
        }
    }

    /* private implementation */

    private void hookUpAttributeContainer() {
        jsonData.attributes.setOwnerClass(ObjectInstance.class);
        jsonData.attributes.addAttributeSignal.add((signal, object) -> {
            object.onAdded(ObjectInstance.this);
        });

        jsonData.attributes.removeAttributeSignal.add((signal, object) -> {
            object.onRemoved(ObjectInstance.this);
        });
    }

    /* AttributeObject implementation */

    @Override
    public AttributeContainer getContainer() {
        return jsonData.attributes;
    }

    public IntBoundingBox getAabb(IntBoundingBox out) {
        // Writes into out and returns it. Origin comes from the instance position through the
        // view, and dims are copied from the view's own aabb.
        view.convertToGeometryWorldPosition(out.orig, jsonData.position);
        out.dims.set(view.getAabb().dims);
        return out;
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
        // isInside and intersects both delegate here, so hit testing is owned by Queries.graphics.
        return Queries.graphics.intersects(this, x, y);
    }

    @Override
    public boolean intersectsTile(int tileX, int tileY) {
        return Queries.graphics.intersectsTile(this, tileX, tileY);
    }
}
