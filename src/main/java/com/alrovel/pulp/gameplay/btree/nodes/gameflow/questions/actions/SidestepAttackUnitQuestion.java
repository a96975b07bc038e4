/*
 * Builds the check for a sidestep attack on a unit as child nodes on an AndNode. The children are
 * a primary mouse click, a valid sidestep unit check for a given attack mode type, a weapon that
 * is not close combat and a pointer-not-over-UI check. The SidestepAttackUnitAction is added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.SidestepAttackUnitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidSidestepUnitCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class SidestepAttackUnitQuestion extends AndNode {


    /**
     * The caller picks the attack mode type, and it is handed only to the sidestep unit check.
     */
    public SidestepAttackUnitQuestion(AttackModeQuestion.AttackModeType type) {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new ValidSidestepUnitCondition(type));
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        // A click over the UI fails this child.
        addChild(new MouseNotOverUICondition());

        // The action always comes last among the children.
        addChild(new SidestepAttackUnitAction());
    }
}
