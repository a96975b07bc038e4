/*
 * Gathers the current game events of the tactical or exploration simulation into one array, update
 * events first and input events after.
 */
package com.alrovel.pulp.gameplay.queries;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class SystemQueries extends BaseQueries {

    /**
     * Shared by both getters and cleared on each call, so an array returned earlier changes on the
     * next call to either method.
     */
    private Array<GameEvent> events = new Array<>();

    public Array<GameEvent> getCurrentTacticalGameEvents() {
        events.clear();
        events.addAll(tacticalSimulation.updateEventCollector.getUpdateEvents());
        events.addAll(tacticalSimulation.inputEventCollector.getAllEvents());
        return events;
    }

    public Array<GameEvent> getCurrentExplorationGameEvents() {
        events.clear();
        events.addAll(explorationSimulation.updateEventCollector.getUpdateEvents());
        events.addAll(explorationSimulation.inputEventCollector.getAllEvents());
        return events;
    }
}
