/*
 * Advances the simulation straight to the next turn whenever this behaviour-tree node runs, and
 * always reports success.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class NextTurnAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameData.simulation.moveToNextTurn();
        return success();
    }
}
