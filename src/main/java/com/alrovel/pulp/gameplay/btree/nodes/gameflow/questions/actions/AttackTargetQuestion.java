/*
 * Runs a unit attack on a left click off the UI, when ValidUnitTargetCondition accepts the current
 * tile.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.AttackTargetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class AttackTargetQuestion extends AndNode
{
    public AttackTargetQuestion(boolean closeCombat, boolean isPunch)
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // The same closeCombat and isPunch flags go to both the check and the action, so the
        // target is tested with the weapon the attack will use. A healing shot cannot be built
        // through this constructor.
        addChild(new ValidUnitTargetCondition(closeCombat, isPunch));
        addChild(new MouseNotOverUICondition());

        addChild(new AttackTargetAction(closeCombat, isPunch));
    }
}
