/*
 * Applies a bleed attack on a left click off the UI, once the current tile holds a valid target.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.BleedAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class BleedQuestion extends AndNode
{
    public BleedQuestion()
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // Passing true selects close combat, so the target is tested against a close-combat item
        // from the unit's first or second slot.
        addChild(new ValidUnitTargetCondition(true));
        addChild(new MouseNotOverUICondition());

        addChild(new BleedAction());
    }
}
