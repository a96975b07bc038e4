/*
 * Builds the check for entering shredding-shot mode as child nodes on an AndNode. The children are
 * the shredding-shot key or its UI button, a selected unit, a weapon that is not close combat, the
 * shredding-shot skill and at least one round of ammo. A DefaultModeAction pointed at the
 * shredding-shot event node comes last.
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

public class ShreddingShotModeQuestion extends AndNode {


    public ShreddingShotModeQuestion() {
        this(true);
    }


    /**
     * With make_action false, only the four precondition children are built, with no trigger and
     * no mode action.
     */
    public ShreddingShotModeQuestion(boolean make_action) {
        if (make_action) {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.ShreddingShot),
                    new UIButtonDownCondition(GameUIEvents.Buttons.SHREDDING_SHOT)));
        }

        // PRECONDITONS
        addChild(new AUnitSelectedCondition());
        // NotNode inverts the weapon check, so a close-combat weapon fails here and any other
        // weapon type passes.
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.ShreddingShot));
        // The literal 1 is the minimum ammo required.
        addChild(new MinAmmoCondition(1));

        // ACTION
        if (make_action) {
            // GameEventNodes.shreddingShot is read when the supplier is called, not when this node
            // is constructed.
            addChild(new DefaultModeAction(() -> GameEventNodes.shreddingShot));
        }
    }
}
