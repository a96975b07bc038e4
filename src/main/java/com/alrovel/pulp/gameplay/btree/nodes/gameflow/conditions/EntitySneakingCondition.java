/*
 * Behavior-tree condition that succeeds when the current unit's sneaking flag is set. It
 * dereferences the unit directly, so a current unit must exist.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EntitySneakingCondition extends Node{
    @Override
    public Node.NodeStatus run(GameEvent event) {
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        return (currentEntity.sneaking ? Node.NodeStatus.Success : Node.NodeStatus.Failure);
    }
}
