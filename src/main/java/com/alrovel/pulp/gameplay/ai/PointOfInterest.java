package com.alrovel.pulp.gameplay.ai;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.logic.teo.TurnExpiringObject;
import com.alrovel.pulp.gameplay.objects.Entity;

/**
 * A PointOfInterest is usually gained by sightings (of this, or other parties)
 * The interpretation is that at this point, there may possibly be an enemy
 */

//Generics required to store variable input
public class PointOfInterest<T> extends TurnExpiringObject {

    public IntVector2 position;
    public int direction;
    public POIType type;
    public T data;
    public Entity tracker; //Who discovered this POI?

    public PointOfInterest(IntVector2 position, POIType type, int duration, int direction, T data, Entity tracker) {
        super(duration, null);

        // A new vector is built from the argument instead of keeping the caller's instance.
        this.position = new IntVector2(position);
        this.type = type;
        this.data = data;
        this.direction = direction;
        this.tracker = tracker;
    }

    public T getData() {
        return data;
    }

    public Entity getTracker() {
        return tracker;
    }

    /**
     * activate, deactivate and cancel do nothing; a POI only carries data.
     */
    @Override
    public void activate() { }

    @Override
    public void deactivate() { }

    @Override
    public void cancel() { }

    public enum POIType {
        TargetVP,
        EnemyDisappearPoint,
        Sidestep,
        Sneak,
        Walk
    }
}
