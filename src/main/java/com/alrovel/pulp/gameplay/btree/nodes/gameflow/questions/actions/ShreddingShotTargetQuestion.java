/*
 * Builds the check for choosing a shredding-shot target as child nodes on an AndNode. The children
 * are a primary mouse click, a valid unit target, a weapon that is not close combat and a
 * pointer-not-over-UI check. The ShreddingShotAction is added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.ShreddingShotAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class ShreddingShotTargetQuestion extends AndNode {


    public ShreddingShotTargetQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // Target validity uses the Default attack mode type from AttackModeQuestion.
        addChild(new ValidUnitTargetCondition(AttackModeQuestion.AttackModeType.Default));
        // Repeats the mode check's close-combat exclusion at the moment of targeting.
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MouseNotOverUICondition());

        // The action is the final child, after all four checks.
        addChild(new ShreddingShotAction());
    }

}
