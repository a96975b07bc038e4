/*
 * Builds an AndNode with two children: PointerChangedCondition is added first, then
 * UpdateMedkitCursorAction, so the condition comes before the medkit cursor update in the child
 * order.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateMedkitCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.PointerChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateMedkitCursorQuestion extends AndNode {
    public UpdateMedkitCursorQuestion() {
        addChild(new PointerChangedCondition());
        addChild(new UpdateMedkitCursorAction());
    }
}
