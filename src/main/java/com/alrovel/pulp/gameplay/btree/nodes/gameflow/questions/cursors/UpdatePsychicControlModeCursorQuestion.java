package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdatePsychicControlCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

/**
 * No pointer-change check, so key presses refresh the cursor too.
 */
public class UpdatePsychicControlModeCursorQuestion extends AndNode {
    public UpdatePsychicControlModeCursorQuestion() {
        addChild(new UpdatePsychicControlCursorAction());
    }
}
