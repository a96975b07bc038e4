/*
 * Builds an AndNode that follows headshot mode. Its children, in order, check for a primary
 * mouse-button press, a valid target under the Default attack mode type, a damaged target, a
 * weapon that is not close combat and a cursor outside the UI, with HeadshotAction added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.HeadshotAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTargetDamagedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class HeadshotTargetQuestion extends AndNode {

    public HeadshotTargetQuestion()
    {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // Uses the Default attack mode type, the same one QuantumLeechTargetQuestion passes,
        // rather than a headshot-specific type.
        addChild(new ValidUnitTargetCondition(AttackModeQuestion.AttackModeType.Default));
        addChild(new UnitTargetDamagedCondition());
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MouseNotOverUICondition());
        addChild(new HeadshotAction());
    }

}
