/*
 * Marks a rectangular region for camera focus and carries an attribute container. Before use,
 * prepare must run. It sets the container's owner class, routes later attribute changes to the
 * onAdded and onRemoved hooks, and announces attributes already present once. Tile queries use the
 * bounds: containment tests the rectangle, and the tile position is taken at its centre.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;
import com.alrovel.pulp.gameplay.objects.attributes.GameObjectAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

public class CameraFocusPoint implements AttributeObject {

    @JsonSerialize
    @ObjectProperty(sortIndex = 99)
    public AttributeContainer attributes;

    @JsonSerialize
    public IntRectangle bounds;

    public CameraFocusPoint(){
        this.attributes = new AttributeContainer(CameraFocusPoint.class);
        this.bounds = new IntRectangle();
    }

    public void copy(CameraFocusPoint toCopy) {
        // Fills the argument from this point. The target gets its own container copy.
        toCopy.bounds.set(this.bounds);
        toCopy.attributes = this.attributes.getCopy();
    }

    public void prepare(){
        hookUpAttributeContainer();

        final AttributeContainer container = attributes;
        for(int i=0;i<container.getAttributes().size;i++) {
            GameObjectAttribute attribute = container.getAttributes().get(i);
            attribute.onAdded(this);
        }
    }

    private void hookUpAttributeContainer() {
        attributes.setOwnerClass(CameraFocusPoint.class);
        attributes.addAttributeSignal.add((signal,object) -> {
            object.onAdded(this);
        });
        attributes.removeAttributeSignal.add((signal,object) -> {
            object.onRemoved(this);
        });
    }


    @Override
    public AttributeContainer getContainer() {
        return attributes;
    }

    @Override
    public boolean isInside(int tileX, int tileY) {
        return bounds.contains(tileX, tileY);
    }

    @Override
    public IntVector2 getTileCoordinates() {
        IntVector2 tileXY = new IntVector2();
        // The centre is computed in float so odd sizes are not truncated. An origin of 10,20 with
        // dimensions 5,4 gives 12.5,22 before the tile lookup.
        Queries.tiles.getTileFromGraphicsWorld(tileXY,
                                               (float) bounds.orig.x + (float) bounds.dims.x / 2f,
                                               (float) bounds.orig.y + (float) bounds.dims.y / 2f);
        return tileXY;
    }
}
