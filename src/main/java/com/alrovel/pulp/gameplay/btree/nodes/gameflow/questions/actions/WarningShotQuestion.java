/*
 * Builds the node that fires a warning shot on a left-click. Only the mouse-button and not-over-UI
 * conditions come before WarningShotAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.WarningShotAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

// Checks whether an action should be executed.
public class WarningShotQuestion extends AndNode {
    public WarningShotQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // No target condition is added here, unlike the strike and grenade click questions.
        addChild(new MouseNotOverUICondition());
        addChild(new WarningShotAction());
    }
}
