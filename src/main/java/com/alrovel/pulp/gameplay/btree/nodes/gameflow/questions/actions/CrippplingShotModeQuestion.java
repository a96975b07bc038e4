/*
 * Assembles an AndNode that gates entry into crippling shot mode. It requires a selected unit, a
 * weapon type check against close combat wrapped in a NotNode, the crippling shot skill and a
 * MinAmmoCondition built with 1. An optional key-or-button trigger comes first and an optional
 * mode switch comes last, and the no-argument constructor builds this interactive form.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class CrippplingShotModeQuestion extends AndNode {

    public CrippplingShotModeQuestion() {
        this(true);
    }

    /**
     * With interactive false, neither the trigger OrNode nor the DefaultModeAction is added, so
     * the node holds only the four state checks and no action.
     */
    public CrippplingShotModeQuestion (boolean interactive) {
        super();
        if (interactive) {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.CripplingShot),
                    new UIButtonDownCondition(GameUIEvents.Buttons.CRIPPLING_SHOT)
            ));
        }
        addChild(new AUnitSelectedCondition());
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.CripplingShot));
        addChild(new MinAmmoCondition(1));
        if (interactive) {
            // The lambda reads GameEventNodes.cripplingShot each time it is called, not when this
            // node is built, so a later assignment to that static field is still seen.
            addChild(new DefaultModeAction(() -> GameEventNodes.cripplingShot));
        }
    }

}
