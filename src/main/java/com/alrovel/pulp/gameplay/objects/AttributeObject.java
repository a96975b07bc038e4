/*
 * Contract for placed objects that own an attribute container and can be found on tiles. Both
 * intersection checks return false unless an implementation overrides them.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;

public interface AttributeObject {
    AttributeContainer getContainer();
    boolean isInside(int tileX, int tileY);
    IntVector2 getTileCoordinates();
    default boolean intersects(int x, int y) { return false;}
    default boolean intersectsTile(int tileX, int tileY) {return false;}
}
