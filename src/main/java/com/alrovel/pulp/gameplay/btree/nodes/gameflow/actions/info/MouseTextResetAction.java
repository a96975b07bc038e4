/*
 * Clears the hover text held in GameData.mouseText, which ShowEnemyInfoAction fills, and always
 * succeeds.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class MouseTextResetAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameData.mouseText = null;
        return success();
    }
}
