/*
 * Behavior-tree condition that succeeds when the current unit's CurrentBravery is at least the
 * amount given at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MinBraveryCondition extends Node {
    int minBravery;

    public MinBraveryCondition(int amount){
        this.minBravery = amount;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        // The comparison is inclusive: with minBravery 5, bravery 5 succeeds and 4 fails.
        return (currentUnit.getAttribute(Entity.EntityAttribute.CurrentBravery) >= minBravery ? NodeStatus.Success : NodeStatus.Failure);
    }
}
