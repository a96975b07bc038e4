/*
 * Builds the AndNode that gates entering double-shot mode. Its children check an optional input, a
 * selected unit, at least one AP, action availability, the pistol skill cost, equipped pistols,
 * two rounds and no pinpoint or aimtag held. The boolean constructor controls two things: whether
 * the input check leads the list and whether the mode action ends it. With false, only the state
 * conditions remain, so the same node can report whether the mode is possible without reading
 * input or running anything.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DoubleShotModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAimtagCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponSkillCostCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class DoubleShotModeQuestion extends AndNode {

    /**
     * Delegates with true, so the default tree reads input and ends with the action.
     */
    public DoubleShotModeQuestion() {
        this(true);
    }

    public DoubleShotModeQuestion(boolean interactive) {
        // One OrNode child covers both inputs, so either the special-attack key or the double-shot
        // UI button satisfies this single slot.
        if(interactive)
            addChild(new OrNode(new KeyDownCondition(Controls.Action.AttackSpecial), new UIButtonDownCondition(GameUIEvents.Buttons.DOUBLE_SHOT)));
        addChild(new AUnitSelectedCondition());
        // The AP threshold is 1 here. The ammo threshold further down is a separate count and is
        // set to 2.
        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());
        // unit has the required skill for action
        addChild(new WeaponSkillCostCondition(Weapon.WeaponType.Pistol));
        // unit has pistols equipped
        addChild(new WeaponTypeCondition(Weapon.WeaponType.Pistol));
        // unit has at least 2 pistol bullets left
        addChild(new MinAmmoCondition(2));
        // not holding a pinpoint
        addChild(new UnitDoesNotHoldPinpointCondition());
        // not holding an aimtag
        addChild(new UnitDoesNotHoldAimtagCondition());
        // Guarded by the same flag as the input check, so a non-interactive tree has neither the
        // trigger nor the action, only conditions.
        if(interactive)
            addChild(new DoubleShotModeAction());
    }
}
