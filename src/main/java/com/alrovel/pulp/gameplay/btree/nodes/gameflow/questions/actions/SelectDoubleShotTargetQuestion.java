/*
 * Builds the AndNode for picking a double-shot target with the primary mouse button. Its children
 * are the button check, then a target check that accepts either a valid unit or a valid explosive,
 * then a check that the pointer is not over the UI, and finally the selection action. Here the
 * target check comes before the UI check, whereas the fire questions place the UI check right
 * after the button check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.SelectDoubleShotTargetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidExplosiveTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;

public class SelectDoubleShotTargetQuestion extends AndNode {

    public SelectDoubleShotTargetQuestion() {
        // The button check is the first child, ahead of the target and UI checks.
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // firing mouse button pressed over a valid target?
        addChild(new OrNode(new ValidUnitTargetCondition(false, false), new ValidExplosiveTargetCondition()));
        // The pointer must not be over the UI, checked after the target test and before the
        // action.
        addChild(new MouseNotOverUICondition());
        // select target
        addChild(new SelectDoubleShotTargetAction());
    }
}
