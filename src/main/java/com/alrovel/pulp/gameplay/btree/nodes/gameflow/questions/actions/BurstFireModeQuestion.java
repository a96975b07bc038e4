/*
 * Builds the checks for entering burst-fire mode with an assault rifle, and optionally its trigger
 * and BurstFireModeAction. The unit must be selected, with one action point and an available
 * action. It must also afford the assault-rifle skill's bravery cost, carry an assault rifle as
 * main weapon with at least one round, and hold neither pinpoint nor aimtag.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.BurstFireModeAction;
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

public class BurstFireModeQuestion extends AndNode
{
    public BurstFireModeQuestion()
    {
        // The no-argument form includes both trigger and action.
        this(true);
    }

    public BurstFireModeQuestion(boolean includeActionConditions)
    {
        // AttackSpecial also triggers AmbushModeQuestion; only the weapon-type child separates the
        // two, since one main weapon has a single type.
        if (includeActionConditions)
        {
            addChild(
                    new OrNode(
                            new KeyDownCondition(Controls.Action.AttackSpecial),
                            new UIButtonDownCondition(GameUIEvents.Buttons.BURST_FIRE)
                    ));
        }

        addChild(new AUnitSelectedCondition());

        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());
        // Here the bravery cost is checked before weapon type and ammo, while AmbushModeQuestion
        // checks ammo before weapon type.
        addChild(new WeaponSkillCostCondition(Weapon.WeaponType.AssaultRifle));
        addChild(new WeaponTypeCondition(Weapon.WeaponType.AssaultRifle));
        addChild(new MinAmmoCondition(1));
        addChild(new UnitDoesNotHoldPinpointCondition());
        addChild(new UnitDoesNotHoldAimtagCondition());

        // The action goes last, after all conditions.
        if (includeActionConditions)
            addChild(new BurstFireModeAction());
    }
}
