/*
 * Behavior-tree condition that succeeds when the last released mouse button, as recorded by the
 * simulation, translates to the action given at construction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;

public class MouseUpCondition extends Node {
    private final Controls.Action action;

    public MouseUpCondition(Controls.Action action){
        this.action = action;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        int button = GameData.simulation.getLastButtonUp();
        // The event is ignored; only the stored button counts.
        return Controls.translateButtonToAction(button) == action ? Node.NodeStatus.Success : Node.NodeStatus.Failure;
    }
}
