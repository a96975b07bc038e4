/*
 * Succeeds when the player's current travel mode is the same one given at construction, compared
 * with ==, and fails otherwise.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerAnimation;
import com.alrovel.pulp.gameplay.queries.Queries;

public class TravelModeCondition extends Node {

    /**
     * Fixed per instance, so a separate node is built for each mode that is tested.
     */
    private ExplorationPlayerAnimation.TravelMode travelMode;

    public TravelModeCondition(ExplorationPlayerAnimation.TravelMode travelMode) {
        this.travelMode = travelMode;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        if (Queries.exploration.getPlayerTravelMode() == travelMode) return success();
        return failure();
    }
}
