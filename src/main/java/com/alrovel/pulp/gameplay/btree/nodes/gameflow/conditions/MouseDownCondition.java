/*
 * Behavior-tree condition that succeeds while Controls reports a button pressed for the given
 * action. It polls the input state and ignores the event passed in.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class MouseDownCondition extends Node {
    private final Controls.Action action;

    public MouseDownCondition(Controls.Action action){
        super();
        this.action = action;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        if (Controls.isButtonPressedForAction(action)) return success();
        return failure();
    }
}
