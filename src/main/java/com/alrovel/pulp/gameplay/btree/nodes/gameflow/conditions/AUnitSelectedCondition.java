/*
 * Behavior-tree condition that succeeds when the simulation reports a current unit and fails when
 * that unit is null.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AUnitSelectedCondition extends Node{
    @Override
    public Node.NodeStatus run(GameEvent event) {
        return Queries.simulation.getCurrentUnit() != null ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
