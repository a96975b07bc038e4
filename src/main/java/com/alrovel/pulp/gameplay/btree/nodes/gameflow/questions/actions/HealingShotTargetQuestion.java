/*
 * Builds an AndNode for picking a healing-shot target. Its children check a primary mouse-button
 * press, a unit type condition built with 0, a weapon that is not close combat, a cursor outside
 * the UI and a valid target under the HealingShot attack mode type, with HealingShotAction added
 * last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.HealingShotAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class HealingShotTargetQuestion extends AndNode {

    public HealingShotTargetQuestion()
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new UnitTypeCondition(0));
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MouseNotOverUICondition());
        // Unlike the headshot and quantum-leech target nodes, the target check here comes after
        // the UI check and uses the HealingShot attack mode type instead of Default.
        addChild(new ValidUnitTargetCondition(AttackModeQuestion.AttackModeType.HealingShot));
        addChild(new HealingShotAction());
    }

}
