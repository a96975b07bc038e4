/*
 * Event marking a step in an event scene's lifecycle, chosen by Type, along with the formation id,
 * generator name, two-long seed and a revisit flag.
 */
package com.alrovel.pulp.game.scene.events;

import com.alrovel.game.event.Event;

public class EventSceneEvent extends Event<EventSceneEvent> {
    public enum Type {
        Prepare, Load, Ready, LoadNext, LoadNextReady, Dispose
    }

    public EventSceneEvent() {
        super(EventSceneEvent.class);
    }

    public Type type;
    public String formationId;
    public String generator;
    /**
     * Starts as two zeros; setSeed replaces this array instead of writing into it.
     */
    public long[] seed = new long[2];
    public boolean canRevisit;

    /**
     * Takes a copy of the seed; null gives a zero seed.
     */
    public void setSeed(long[] seed) {
        this.seed = seed != null ? seed.clone() : new long[2];
    }
}
