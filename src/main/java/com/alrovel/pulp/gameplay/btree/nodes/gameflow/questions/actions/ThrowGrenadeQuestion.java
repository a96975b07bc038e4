/*
 * Builds the node that throws a grenade on a left-click, adding mouse-button, valid-target and
 * not-over-UI conditions before ThrowGrenadeAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.ThrowGrenadeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidGrenadeTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

// Checks whether an action should be executed.
public class ThrowGrenadeQuestion extends AndNode {
    public ThrowGrenadeQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // The target check is added before the UI check here, the reverse of the order in
        // StrikeQuestion.
        addChild(new ValidGrenadeTargetCondition());
        addChild(new MouseNotOverUICondition());
        // Added last, so it follows every condition.
        addChild(new ThrowGrenadeAction());
    }
}
