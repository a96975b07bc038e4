/*
 * Runs AmbushAction on a left click that is not over the UI; unlike the attack questions, it adds
 * no target-validity condition.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.AmbushAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class AmbushQuestion extends AndNode
{
    public AmbushQuestion()
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new MouseNotOverUICondition());

        addChild(new AmbushAction());
    }
}
