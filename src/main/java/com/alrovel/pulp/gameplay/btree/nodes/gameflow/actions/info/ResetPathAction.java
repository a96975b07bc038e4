/*
 * Removes the movement path and cover circle strips from the UI.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ResetPathAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameData.gameUI.clearPath();
        GameData.gameUI.clearCoverCircleStrips();
        // The context window survives while the mouse is over the UI.
        if(!Queries.graphics.isMouseOverUI())
            GameData.gameUI.clearContextWindow();
        return success();
    }
}
