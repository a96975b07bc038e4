/*
 * Inverts the simulation's ambush check for the current unit. The node succeeds when
 * doesEntityHoldAmbush reports false and fails when it reports true.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitDoesNotHoldAmbushCondition extends Node
{
    public UnitDoesNotHoldAmbushCondition()
    {

    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        return !Queries.simulation.doesEntityHoldAmbush(Queries.simulation.getCurrentUnit()) ? NodeStatus.Success : NodeStatus.Failure;
    }
}
