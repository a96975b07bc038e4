/*
 * Builds an AndNode with two children: PointerChangedCondition is added first, then
 * UpdateRepairkitCursorAction, so the condition comes before the repairkit cursor update in the
 * child order.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateRepairkitCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.PointerChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateRepairkitCursorQuestion extends AndNode {
    public UpdateRepairkitCursorQuestion() {
        addChild(new PointerChangedCondition());
        addChild(new UpdateRepairkitCursorAction());
    }
}
