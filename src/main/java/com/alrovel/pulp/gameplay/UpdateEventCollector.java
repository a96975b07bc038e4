/*
 * Collects one UpdateEvent per addEvent call, each holding the given delta time, until clear
 * empties the list; getUpdateEvents returns the live list itself.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.events.UpdateEvent;

public class UpdateEventCollector {
    private Array<UpdateEvent> updateEvents = new Array<>();

    public void addEvent(float deltaTime) {
        updateEvents.add(new UpdateEvent(deltaTime));
    }

    public void clear() {
        updateEvents.clear();
    }

    public Array<UpdateEvent> getUpdateEvents() {
        return updateEvents;
    }
}
