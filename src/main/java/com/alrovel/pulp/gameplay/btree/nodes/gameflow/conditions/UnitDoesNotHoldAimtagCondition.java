/*
 * Inverts the simulation's active-aim-tag check for the current unit. The node succeeds when
 * doesEntityHoldActiveAimTags reports false and fails when it reports true.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitDoesNotHoldAimtagCondition extends Node
{
    public UnitDoesNotHoldAimtagCondition()
    {

    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        return !Queries.simulation.doesEntityHoldActiveAimTags(Queries.simulation.getCurrentUnit()) ? NodeStatus.Success : NodeStatus.Failure;
    }
}
