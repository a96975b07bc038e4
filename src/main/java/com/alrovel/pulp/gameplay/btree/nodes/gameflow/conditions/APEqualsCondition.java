/*
 * Behavior-tree condition that succeeds only when the current unit's CurrentActionPoints attribute
 * exactly equals the value fixed at construction, and fails otherwise.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class APEqualsCondition extends Node{
    private int ap;

    public APEqualsCondition(int ap) {
        this.ap = ap;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        // This is an exact match: with ap 2, a unit holding 3 points fails.
        return Queries.simulation.getCurrentUnit().getAttribute(Entity.EntityAttribute.CurrentActionPoints) == ap ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
