/*
 * Builds an AndNode whose only child is an UpdateTBCursorAction. The constructor's MoveToMode is
 * passed straight to it, and no condition is added before it.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateTBCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateTBCursorQuestion extends AndNode {
    public UpdateTBCursorQuestion(MoveToQuestion.MoveToMode moveToMode) {
        addChild(new UpdateTBCursorAction(moveToMode));
    }
}
