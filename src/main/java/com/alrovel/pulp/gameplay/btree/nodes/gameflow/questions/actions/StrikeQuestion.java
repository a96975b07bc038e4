/*
 * Builds the node that carries out a strike on a left-click. The mouse-button, not-over-UI and
 * strike-target conditions are added before StrikeAction, so the action is the last child.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.StrikeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidStrikeTargetsCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

// Checks whether an action should be executed.
public class StrikeQuestion extends AndNode {
    public StrikeQuestion() {
        // MouseButton0 is the button that every click question in this package tests.
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new MouseNotOverUICondition());
        addChild(new ValidStrikeTargetsCondition());
        addChild(new StrikeAction());
    }
}
