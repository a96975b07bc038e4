/*
 * Wraps a visual instance and passes container, hit-testing and tile queries to it. It adds an
 * active flag and a private two-element seed.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.objects.attributes.AttributeContainer;

public class InteractiveGameObject<T extends AttributeObject> implements CommandActor {

    private final T visualInstance;
    private final long[] seed;
    private boolean active = true;

    public InteractiveGameObject(T visualInstance, long[] seed) {
        this.visualInstance = visualInstance;
        // Copies the first two values so later writes to the caller's array don't reach this
        // object. seed needs at least two elements, or the constructor throws
        // ArrayIndexOutOfBoundsException.
        this.seed = new long[]{seed[0], seed[1]};
    }

    public AttributeContainer getContainer()
    {
        return visualInstance.getContainer();
    }

    public boolean isInside(int x, int y)
    {
        return visualInstance.isInside(x, y);
    }

    public T getVisualInstance() {
        return visualInstance;
    }

    public IntVector2 getTileCoordinates()
    {
       return visualInstance.getTileCoordinates();
    }

    public boolean intersectsTile(int tileX, int tileY)
    {
        return visualInstance.intersectsTile(tileX, tileY);
    }

    public boolean isActive()
    {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this object's seed.
     */
    public long[] getSeed () {
        return seed;
    }
}
