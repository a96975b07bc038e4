/*
 * Succeeds when the incoming event is a key release for the action given at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.KeyUpEvent;

public class KeyUpCondition extends Node {

    private final Controls.Action action;

    public KeyUpCondition(Controls.Action action) {
        this.action = action;

    }

    @Override
    public NodeStatus run(GameEvent event) {
        // map is handed the expected event class and a mapping for a KeyUpEvent: Success when its
        // action equals the stored one, Failure otherwise.
        return map(event, KeyUpEvent.class, e -> e.action == action ? NodeStatus.Success : NodeStatus.Failure);
    }
}
