/*
 * Decides whether the node at the last position is a legal move target: it must exist, be
 * uncovered and be connected to the player's current node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.conditions;

import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidMoveToNodeCondition extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        ExplorationNode node = Queries.exploration.getNodeAtLastPosition();
        ExplorationPlayer player = Queries.exploration.getPlayer();

        // In development or trailer mode, holding shift succeeds before any check, even when no
        // node is at the position.
        if ((PulpHero.isInDevelopmentMode() || PulpHero.isInTrailerMode) && UIUtils.shift()) {
            return success();
        }

        if (node == null) return failure();
        if (!node.isUncovered()) return failure();
        // Passing true makes the libGDX Array compare by identity rather than equals.
        if (!player.currentNode.getConnectedNodes().contains(node, true)) return failure();

        return success();
    }

}
