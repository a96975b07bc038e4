/*
 * Builds the checks for entering an attack mode and, when asked, its trigger and AttackModeAction.
 * Two booleans choose the weapon: closeCombat for a close-combat item or weapon, isPunch for the
 * fist, and neither for the main ranged weapon. The enum constructor maps its types onto these
 * flags. The same flags pick the key and button, and whether ammo, a close-combat item or a fist
 * is checked. In every mode the unit must hold neither pinpoint nor ambush.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.AttackModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AuxItemTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ShouldProvideFistCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class AttackModeQuestion extends AndNode
{
    /**
     * The weapon an attack uses: the main weapon (Default, HealingShot), a close-combat item, or
     * the fist (Punch, SuckerPunch).
     */
    public enum AttackModeType
    {
        Default,
        CloseCombat,
        Punch,
        SuckerPunch,
        HealingShot
    }

    /**
     * Maps the type onto the boolean form. A sucker punch is a punch that also needs the
     * SuckerPunch skill, checked before the mode action.
     */
    public AttackModeQuestion(AttackModeType type, boolean includeActionConditions)
    {
        // HealingShot sets neither flag, so it builds the same children as Default. For
        // SuckerPunch with action conditions, the list holds eight children with the action at
        // index 7, so the skill check goes in at index 7 just ahead of it. Without them the list
        // holds six children and the check is appended at index 6.
        this(type == AttackModeType.CloseCombat, includeActionConditions, type == AttackModeType.Punch || type == AttackModeType.SuckerPunch);
        if (type == AttackModeType.SuckerPunch)
            children.insert(includeActionConditions ? children.size - 1 : children.size, new MiscSkillCondition(MiscSkillBalancing.SkillType.SuckerPunch));
    }

    /**
     * Note the argument order: this form takes isPunch second and passes it third, and it always
     * includes trigger and action.
     */
    public AttackModeQuestion(boolean closeCombat, boolean isPunch)
    {
        this(closeCombat, true, isPunch);
    }

    public AttackModeQuestion(boolean closeCombat, boolean includeActionConditions, boolean isPunch)
    {
        if (includeActionConditions)
        {
            // closeCombat is tested before isPunch, so if both are set, the melee key and button
            // are used.
            if (closeCombat)
            {
                addChild(
                        new OrNode(
                                new KeyDownCondition(Controls.Action.Melee),
                                new UIButtonDownCondition(GameUIEvents.Buttons.MELEE)
                        ));
            }
            else
            {
                if (isPunch)
                {
                    addChild(
                            new OrNode(
                                    new KeyDownCondition(Controls.Action.Punch),
                                    new UIButtonDownCondition(GameUIEvents.Buttons.PUNCH)
                            ));
                }
                else
                {
                    addChild(
                            new OrNode(
                                    new KeyDownCondition(Controls.Action.Attack),
                                    new UIButtonDownCondition(GameUIEvents.Buttons.ATTACK)
                            ));
                }
            }
        }

        addChild(new AUnitSelectedCondition());
        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());

        // Ammo is required only for the main-weapon attack; close combat and punches need none.
        if (!closeCombat && !isPunch)
            addChild(new MinAmmoCondition(1));

        if (closeCombat)
        {
            // Passes if the AuxItemTypeCondition for close-combat items passes or the main weapon
            // is of the close-combat type.
            addChild(
                    new OrNode(
                            new AuxItemTypeCondition(Item.ItemType.CloseCombat),
                            new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)
                    ));
        }

        if (isPunch)
            addChild(new ShouldProvideFistCondition());

        addChild(new UnitDoesNotHoldPinpointCondition());
        addChild(new UnitDoesNotHoldAmbushCondition());

        // The action is appended last; the enum constructor relies on that position when it
        // inserts the SuckerPunch check.
        if (includeActionConditions)
            addChild(new AttackModeAction(closeCombat, isPunch));
    }
}
