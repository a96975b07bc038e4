/*
 * Sets up an attack on an explosive target: a left click off the UI on a tile that
 * ValidExplosiveTargetCondition accepts, followed by AttackExplosiveAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.AttackExplosiveAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidExplosiveTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class AttackExplosiveQuestion extends AndNode
{
    /**
     * Defaults isPunch to false, so this form builds a close-combat or main-weapon attack.
     */
    public AttackExplosiveQuestion(boolean closeCombat)
    {
        this(closeCombat, false);
    }

    public AttackExplosiveQuestion(boolean closeCombat, boolean isPunch)
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // The target check takes no flags; closeCombat and isPunch reach only the action.
        addChild(new ValidExplosiveTargetCondition());
        addChild(new MouseNotOverUICondition());

        addChild(new AttackExplosiveAction(closeCombat, isPunch));
    }
}
