/*
 * Behavior-tree condition that succeeds when the current unit's CurrentMovePoints is at least the
 * threshold fixed at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MinMPCondition extends Node{
    private int minMP;

    public MinMPCondition(int minMp) {
        super();
        this.minMP = minMp;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        // The comparison is inclusive: minMP 3 passes at 3 move points and fails at 2.
        return Queries.simulation.getCurrentUnit().getAttribute(Entity.EntityAttribute.CurrentMovePoints) >= minMP ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
