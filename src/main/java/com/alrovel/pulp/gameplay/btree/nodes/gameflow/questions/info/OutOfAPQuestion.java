/*
 * Builds an AndNode from three checks followed by OutOfAPAction: AUnitSelectedCondition, an
 * APEqualsCondition constructed with 0, and an OrNode of input conditions. They are added in that
 * order, with the action last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.OutOfAPAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.APEqualsCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;

public class OutOfAPQuestion extends AndNode {
    public OutOfAPQuestion() {
        addChild(new AUnitSelectedCondition());
        addChild(new APEqualsCondition(0));
        // The OrNode groups MouseButton0 with seven keyboard control actions: Attack,
        // AttackSpecial, Melee, MeleeSpecial, UseItem, UseSpecial and ReloadWeapon. To include
        // another control action in this group, add a KeyDownCondition for it to this argument
        // list.
        addChild(
                new OrNode(
                        new MouseDownCondition(Controls.Action.MouseButton0),
                        new KeyDownCondition(Controls.Action.Attack),
                        new KeyDownCondition(Controls.Action.AttackSpecial),
                        new KeyDownCondition(Controls.Action.Melee),
                        new KeyDownCondition(Controls.Action.MeleeSpecial),
                        new KeyDownCondition(Controls.Action.UseItem),
                        new KeyDownCondition(Controls.Action.UseSpecial),
                        new KeyDownCondition(Controls.Action.ReloadWeapon)
                )
        );
        addChild(new OutOfAPAction());
    }
}
