/*
 * Behavior-tree condition that succeeds when the incoming event is a key-down for the action given
 * at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;

public class KeyDownCondition extends Node {
    private final Controls.Action action;

    public KeyDownCondition(Controls.Action action) {
        this.action = action;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        // map applies the lambda only when the event is a KeyDownEvent. What it returns for other
        // event types is up to Node.map.
        return map(event, KeyDownEvent.class, e -> e.action == action ? NodeStatus.Success : NodeStatus.Failure);
    }
}
