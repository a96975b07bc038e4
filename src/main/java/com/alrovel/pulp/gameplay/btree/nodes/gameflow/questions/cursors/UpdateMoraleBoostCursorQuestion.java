/*
 * Refreshes the morale-boost cursor, with UpdateMoraleBoostCursorAction placed behind a
 * pointer-change check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateMoraleBoostCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.PointerChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateMoraleBoostCursorQuestion extends AndNode {
    public UpdateMoraleBoostCursorQuestion() {
        // The cursor action is the second child, so it sits behind this check rather than running
        // on key presses, as it does in UpdateMiscAttackModeCursorQuestion.
        addChild(new PointerChangedCondition());
        addChild(new UpdateMoraleBoostCursorAction());
    }
}
