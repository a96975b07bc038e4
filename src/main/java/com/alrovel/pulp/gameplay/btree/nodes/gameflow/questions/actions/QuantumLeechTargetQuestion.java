/*
 * Builds an AndNode for choosing a quantum-leech target from a primary mouse-button press, a valid
 * target under the Default attack mode type, a weapon that is not close combat and a cursor
 * outside the UI, followed by QuantumLeechAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.QuantumLeechAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class QuantumLeechTargetQuestion extends AndNode{

    public QuantumLeechTargetQuestion()
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // Unlike the headshot target node, no damaged-target condition follows this check, so any
        // valid target passes this stage.
        addChild(new ValidUnitTargetCondition(AttackModeQuestion.AttackModeType.Default));
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MouseNotOverUICondition());
        addChild(new QuantumLeechAction());
    }

}
