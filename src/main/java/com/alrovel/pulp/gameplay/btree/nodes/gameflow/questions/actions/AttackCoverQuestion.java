/*
 * Chains a left-click check, a cover-target validity check and a not-over-UI check ahead of
 * AttackCoverAction, which is added as the last child.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.AttackCoverAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidCoverTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

/**
 * A left click on a valid cover target triggers the cover attack.
 */
public class AttackCoverQuestion extends AndNode
{
    public AttackCoverQuestion()
    {
        // The action takes no flags, so the same cover attack is built whatever weapon mode led
        // here.
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new ValidCoverTargetCondition());
        addChild(new MouseNotOverUICondition());

        addChild(new AttackCoverAction());
    }
}
