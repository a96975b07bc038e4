/*
 * Inverts the simulation's pinpoint check for the current unit. The node succeeds when
 * doesEntityHoldPinpoint reports false and fails when it reports true.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitDoesNotHoldPinpointCondition extends Node
{
    public UnitDoesNotHoldPinpointCondition()
    {

    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        return !Queries.simulation.doesEntityHoldPinpoint(Queries.simulation.getCurrentUnit()) ? NodeStatus.Success : NodeStatus.Failure;
    }
}
