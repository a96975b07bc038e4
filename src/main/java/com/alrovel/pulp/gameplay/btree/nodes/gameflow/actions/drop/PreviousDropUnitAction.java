/*
 * Behaviour-tree action that steps the shared drop-zone node back to its previous unit and always
 * succeeds.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop;

import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class PreviousDropUnitAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameEventNodes.dropZone.previousUnit();
        return success();
    }
}
