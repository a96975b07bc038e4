/*
 * Behavior-tree condition that fails while the mouse is over the UI and succeeds otherwise. It
 * ignores the event.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class MouseNotOverUICondition extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        if (Queries.graphics.isMouseOverUI()) return failure();
        return success();
    }
}
