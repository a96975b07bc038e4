/*
 * Builds the check for entering revive mode as child nodes on an AndNode. The children are the
 * revive key or its UI button, a selected unit and the revive skill. The last child is a
 * DefaultModeAction pointed at the revive event node.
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

public class ReviveModeQuestion extends AndNode {


    public ReviveModeQuestion() {
        this(true);
    }


    /**
     * With make_action false, only the selected-unit and skill children remain.
     */
    public ReviveModeQuestion(boolean make_action) {
        if (make_action) {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.Revive),
                    new UIButtonDownCondition(GameUIEvents.Buttons.REVIVE)));
        }

        // PRECONDITIONS
        addChild(new AUnitSelectedCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Revive));

        // ACTION
        if (make_action) {
            // The lambda reads GameEventNodes.revive each time it is called, not when this node is
            // built, so it sees whatever the field holds at that moment.
            addChild(new DefaultModeAction(() -> GameEventNodes.revive));
        }
    }

}
