/*
 * Behavior-tree condition that succeeds when the current unit's CurrentActionPoints is at least
 * the threshold fixed at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MinAPCondition extends Node{
    private int minAp;

    public MinAPCondition(int minAp) {
        super();
        this.minAp = minAp;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        // The comparison is inclusive: with minAp 2, exactly 2 points succeeds and 1 point fails.
        return Queries.simulation.getCurrentUnit().getAttribute(Entity.EntityAttribute.CurrentActionPoints) >= minAp ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
