/*
 * Builds an AndNode for the parry command that, like the meditate node, adds its action directly
 * rather than a mode action. Beyond the optional key-or-button gate, it requires a selected unit,
 * an available action, close-combat equipment and the parry skill. ParryAction is added last when
 * the constructor flag is true, and the no-argument constructor passes true.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.ParryAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AuxItemTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class ParryQuestion extends AndNode{

    public ParryQuestion()
    {
        this(true);
    }

    public ParryQuestion(boolean interactiveAction)
    {
        if (interactiveAction)
        {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.Parry),
                    new UIButtonDownCondition(GameUIEvents.Buttons.PARRY)
            ));
        }
        
        addChild(new AUnitSelectedCondition());
        // Only this node in the group adds the action-availability condition.
        addChild(new AnyActionAvailableCondition());
        // Either a close-combat auxiliary item or a close-combat weapon satisfies this child, the
        // reverse of the NotNode weapon check used by the ranged-shot nodes.
        addChild(new OrNode(
                new AuxItemTypeCondition(Item.ItemType.CloseCombat),
                new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Parry));
        if (interactiveAction)
        {
            addChild(new ParryAction());
        }
    }

}
