/*
 * Succeeds only when the node at the last position is the player's current exploration node,
 * compared by identity, and that node allows revisiting.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidRevisitNodeCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        ExplorationNode node = Queries.exploration.getNodeAtLastPosition();
        ExplorationNode current = Queries.exploration.getCurrentExplorationNode();

        // Checked first so that the revisit query is never called on null.
        if (node == null) return failure();
        if (current != node) return failure();
        if (!node.canBeRevisited()) return failure();

        return success();
    }
}
