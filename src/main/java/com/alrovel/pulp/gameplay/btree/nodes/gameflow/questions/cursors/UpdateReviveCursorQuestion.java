/*
 * Refreshes the revive cursor, with UpdateReviveCursorAction placed behind a pointer-change check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateReviveCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.PointerChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateReviveCursorQuestion extends AndNode {
    public UpdateReviveCursorQuestion() {
        // This check keeps the refresh tied to pointer changes, unlike
        // UpdatePsychicControlModeCursorQuestion.
        addChild(new PointerChangedCondition());
        addChild(new UpdateReviveCursorAction());
    }
}
