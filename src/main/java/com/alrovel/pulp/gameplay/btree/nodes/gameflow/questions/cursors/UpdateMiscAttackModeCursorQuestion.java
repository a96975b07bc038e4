package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateMiscAttackCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper.EntityTooltipAction;

/**
 * No pointer-change check, so key presses refresh the cursor and tooltip too.
 */
public class UpdateMiscAttackModeCursorQuestion extends AndNode {
    public UpdateMiscAttackModeCursorQuestion(EntityTooltipAction action, EntityTooltipAction sidestepAction) {
        addChild(new UpdateMiscAttackCursorAction(action, sidestepAction));
    }
}
