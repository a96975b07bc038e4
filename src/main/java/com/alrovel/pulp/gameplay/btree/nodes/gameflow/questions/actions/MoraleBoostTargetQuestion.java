/*
 * Builds an AndNode for choosing a morale-boost target from a primary mouse-button press, a unit
 * type condition built with 0 and a cursor outside the UI, followed by MoraleBoostAction. It has
 * no target-validity or weapon check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.MoraleBoostAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class MoraleBoostTargetQuestion extends AndNode{

    public MoraleBoostTargetQuestion()
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new UnitTypeCondition(0));
        addChild(new MouseNotOverUICondition());
        addChild(new MoraleBoostAction());
    }

}
