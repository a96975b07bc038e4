/*
 * Assembles an AndNode that gates entry into first aid mode, following the same shape as the dash
 * mode node. An optional trigger from the first aid key or the FIRSTAID UI button comes first,
 * then a selected-unit check and the first aid skill check. A DefaultModeAction comes last, and
 * there are no weapon or ammo checks.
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

public class FirstAidModeQuestion extends AndNode {

    public FirstAidModeQuestion() {
        this(true);
    }

    /**
     * When interactive is false, the OrNode trigger and the DefaultModeAction are both skipped,
     * leaving the two state checks as the only children.
     */
    public FirstAidModeQuestion (boolean interactive) {
        super();
        if (interactive) {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.FirstAid),
                    new UIButtonDownCondition(GameUIEvents.Buttons.FIRSTAID)
            ));
        }
        addChild(new AUnitSelectedCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.FirstAid));
        if (interactive) {
            // GameEventNodes.firstAid is read through the lambda each time it is called, not
            // captured once when this node is built.
            addChild(new DefaultModeAction(() -> GameEventNodes.firstAid));
        }
    }

}
