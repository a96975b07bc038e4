/*
 * Succeeds whenever any exploration node is at the last position and fails otherwise, keeping no
 * memory between calls, so it stays true for as long as a node is hovered.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EventNodeHoveredCondition extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        ExplorationNode node = Queries.exploration.getNodeAtLastPosition();
        if (node != null) return success();
        return failure();
    }
}
