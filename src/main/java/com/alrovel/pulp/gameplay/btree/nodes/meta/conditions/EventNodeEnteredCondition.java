/*
 * Succeeds only on the call where the node at the last position changes to a different non-null
 * node. It fails without touching the remembered node while the exploration UI reports a window
 * active.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.queries.Queries;

public class EventNodeEnteredCondition extends Node {

    /**
     * The node that last produced success; it is reset to null whenever no node is at the
     * position.
     */
    private ExplorationNode lastNode = null;

    @Override
    public NodeStatus run(GameEvent event) {
        if (PulpHero.context.explorationScene.explorationUI.isWindowActive()) return failure();

        ExplorationNode node = Queries.exploration.getNodeAtLastPosition();
        // Example: nodes A, A, B give success, failure, success; after a null clears the memory,
        // returning to A succeeds again.
        if (node != lastNode && node != null) {
            lastNode = node;
            return success();
        }
        if (node == null) {
            lastNode = null;
        }
        return failure();
    }
}
