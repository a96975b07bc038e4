/*
 * Builds the checks for entering bleed mode with a close-combat weapon, and optionally the trigger
 * and BleedModeAction. The unit must be selected, have an action point and an available action,
 * afford the close-combat skill's bravery cost, and hold a close-combat item or main weapon.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.BleedModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AuxItemTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponSkillCostCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class BleedModeQuestion extends AndNode
{
    public BleedModeQuestion()
    {
        // The no-argument form includes both trigger and action.
        this(true);
    }

    public BleedModeQuestion(boolean includeActionConditions)
    {
        // Only the MeleeSpecial key or the BLEED button triggers this mode.
        if (includeActionConditions)
        {
            addChild(
                    new OrNode(
                            new KeyDownCondition(Controls.Action.MeleeSpecial),
                            new UIButtonDownCondition(GameUIEvents.Buttons.BLEED)
                    ));
        }

        addChild(new AUnitSelectedCondition());
        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());
        // The bravery check comes before the weapon check. Unlike the attack and burst-fire
        // questions, no ammo, pinpoint or ambush condition is added.
        addChild(new WeaponSkillCostCondition(Weapon.WeaponType.CloseCombat));
        addChild(
                new OrNode(
                        new AuxItemTypeCondition(Item.ItemType.CloseCombat),
                        new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)
                ));

        // The action is added last, after every condition.
        if (includeActionConditions)
            addChild(new BleedModeAction());
    }
}
