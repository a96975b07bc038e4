/*
 * Behavior-tree condition that counts the AI party's members that are not dead and succeeds while
 * at least one remains.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class AnyAIUnitsLeftCondition extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        int number = Queries.simulation.getNumberOfNonDeadMembers(Queries.simulation.getAIParty());
        // A count of zero fails.
        if (number > 0) return success();
        return failure();
    }
}
