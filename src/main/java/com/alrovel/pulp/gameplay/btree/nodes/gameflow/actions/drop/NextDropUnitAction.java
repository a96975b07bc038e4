/*
 * Behaviour-tree action that advances the shared drop-zone node to its next unit and always
 * succeeds.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop;

import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class NextDropUnitAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameEventNodes.dropZone.nextUnit();
        return success();
    }
}
