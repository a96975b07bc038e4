/*
 * Refreshes the healing-shot cursor, with UpdateHealingShotCursorAction placed behind a
 * pointer-change check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateHealingShotCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.PointerChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateHealingShotQuestion extends AndNode {
    public UpdateHealingShotQuestion() {
        // Unlike UpdatePsychicControlModeCursorQuestion, this node has a pointer-change check, so
        // a key press alone does not refresh it.
        addChild(new PointerChangedCondition());
        addChild(new UpdateHealingShotCursorAction());
    }
}
