/*
 * Succeeds for any mouse scroll event and fails for every other event type, including a null
 * event, since instanceof is false for null.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.MouseScrollEvent;

public class MouseScrollCondition extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        if (event instanceof MouseScrollEvent) {
            return success();
        }

        return failure();
    }
}
