/*
 * Succeeds when canOpposingPartySeeEntity reports that the opposing party cannot see the current
 * unit, and fails otherwise. The query always receives true as its second argument.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitNotVisibleCondition extends Node
{
    public UnitNotVisibleCondition()
    {

    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        return !Queries.simulation.canOpposingPartySeeEntity(currentEntity, true)
                ? NodeStatus.Success
                : NodeStatus.Failure;
    }
}
