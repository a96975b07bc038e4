/*
 * Builds an AndNode with two children: PointerChangedCondition is added first, then
 * UpdateAttackCursorAction, so the condition comes before the attack cursor update in the child
 * order.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateAttackCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.PointerChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateAttackModeCursorQuestion extends AndNode {
    public UpdateAttackModeCursorQuestion() {
        addChild(new PointerChangedCondition());
        addChild(new UpdateAttackCursorAction());
    }
}
