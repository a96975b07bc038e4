/*
 * Builds the check, and optionally the trigger, for entering ambush mode with a sniper rifle. The
 * conditions are added in order: a selected unit, at least one action point, an available action,
 * and enough bravery for the sniper-rifle skill. Then come at least one round, a sniper rifle as
 * main weapon, and neither pinpoint nor aimtag held. The includeActionConditions flag places these
 * between an input trigger and AmbushModeAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.AmbushModeAction;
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

public class AmbushModeQuestion extends AndNode
{
    public AmbushModeQuestion()
    {
        // The no-argument form is the full interactive version, with trigger and action.
        this(true);
    }

    public AmbushModeQuestion(boolean includeActionConditions)
    {
        // The AttackSpecial key also triggers BurstFireModeQuestion; the weapon-type child tells
        // the two apart, since a main weapon has a single type and cannot be both a sniper rifle
        // and an assault rifle.
        if (includeActionConditions)
        {
            addChild(
                    new OrNode(
                            new KeyDownCondition(Controls.Action.AttackSpecial),
                            new UIButtonDownCondition(GameUIEvents.Buttons.AMBUSH)
                    ));
        }

        addChild(new AUnitSelectedCondition());

        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());
        addChild(new WeaponSkillCostCondition(Weapon.WeaponType.SniperRifle));
        addChild(new MinAmmoCondition(1));
        addChild(new WeaponTypeCondition(Weapon.WeaponType.SniperRifle));
        addChild(new UnitDoesNotHoldPinpointCondition());
        addChild(new UnitDoesNotHoldAimtagCondition());

        // The action is added last, after every condition.
        if (includeActionConditions)
            addChild(new AmbushModeAction());
    }
}
