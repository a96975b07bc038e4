/*
 * Builds an AndNode whose only child is UpdateRTCursorAction, with no condition added ahead of it.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateRTCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateRTCursorQuestion extends AndNode {
    public UpdateRTCursorQuestion() {
        addChild(new UpdateRTCursorAction());
    }
}
