/*
 * Builds the node that suppresses a clicked target: three conditions, then SuppressTargetAction as
 * the last child.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.SuppressTargetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidSuppressTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

/**
 * A left click not over the UI on a unit the current unit may suppress.
 */
public class SuppressSingleTargetQuestion extends AndNode {
    public SuppressSingleTargetQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // The target check is added before the over-UI check.
        addChild(new ValidSuppressTargetCondition());
        addChild(new MouseNotOverUICondition());
        // Added last, after the mouse, target and UI checks.
        addChild(new SuppressTargetAction());
    }
}
