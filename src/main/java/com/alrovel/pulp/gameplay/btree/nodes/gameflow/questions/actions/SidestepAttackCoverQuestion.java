/*
 * Builds the check for a sidestep attack on cover as child nodes on an AndNode. The children are a
 * primary mouse click, a valid sidestep cover check, a weapon that is not close combat and a
 * pointer-not-over-UI check. The SidestepAttackCoverAction is added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.SidestepAttackCoverAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidSidestepCoverCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class SidestepAttackCoverQuestion extends AndNode {


    public SidestepAttackCoverQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // Takes no arguments, unlike the unit variant, which is given an attack mode type.
        addChild(new ValidSidestepCoverCondition());
        // A close-combat weapon fails this child through NotNode.
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MouseNotOverUICondition());

        // The action is added after every check.
        addChild(new SidestepAttackCoverAction());
    }

}
