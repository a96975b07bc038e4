/*
 * Builds an AndNode of five conditions followed by ReloadInfoAction. The first three are a
 * KeyDownCondition on the Attack control, AUnitSelectedCondition, and MinAPCondition constructed
 * with 1.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ReloadInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Weapon;

public class ReloadInfoQuestion extends AndNode {
    public ReloadInfoQuestion() {
        addChild(new KeyDownCondition(Controls.Action.Attack));
        addChild(new AUnitSelectedCondition());
        addChild(new MinAPCondition(1));
        // Unlike the earlier conditions, the weapon-type and ammo checks are each wrapped in a
        // NotNode. The weapon check is built with Weapon.WeaponType.CloseCombat, and the ammo
        // check with 1.
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new NotNode(new MinAmmoCondition(1)));
        addChild(new ReloadInfoAction());
    }
}
