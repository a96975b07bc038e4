/*
 * Builds an AndNode whose children tie a primary mouse button press to a crippling shot. The
 * checks cover the target under the Default attack mode, the equipped weapon type wrapped in a
 * NotNode, and whether the cursor is over the UI. CrippplingShotAction is added last, after every
 * check in the child order.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.CrippplingShotAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidUnitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class CripplingShotTargetQuestion extends AndNode {

    public CripplingShotTargetQuestion() {
        super();
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new ValidUnitTargetCondition(AttackModeQuestion.AttackModeType.Default));
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MouseNotOverUICondition());
        addChild(new CrippplingShotAction());
    }

}
