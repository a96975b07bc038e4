/*
 * Assembles an AndNode that gates entry into dash mode. An optional trigger from the dash key or
 * the dash UI button comes first, then a selected-unit check and the dash skill check, then an
 * optional DefaultModeAction. Unlike the crippling shot mode node, it has no weapon or ammo
 * checks.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class DashModeQuestion extends AndNode {

    public DashModeQuestion() {
        this(true);
    }

    /**
     * Passing false leaves out both the trigger and the action, so only the two state checks
     * remain as children.
     */
    public DashModeQuestion (boolean interactive) {
        super();
        if (interactive) {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.Dash),
                    new UIButtonDownCondition(GameUIEvents.Buttons.DASH)
            ));
        }
        addChild(new AUnitSelectedCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Dash));
        if (interactive) {
            // The supplier defers reading GameEventNodes.dash until it is invoked, rather than
            // capturing the field's value at construction.
            addChild(new DefaultModeAction(() -> GameEventNodes.dash));
        }
    }

}
