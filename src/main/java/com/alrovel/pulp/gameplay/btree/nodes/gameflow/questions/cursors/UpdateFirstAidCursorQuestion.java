/*
 * Refreshes the first-aid cursor, with UpdateFirstAidCursorAction placed behind a pointer-change
 * check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors.UpdateFirstAidCursorAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.PointerChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateFirstAidCursorQuestion extends AndNode {
    public UpdateFirstAidCursorQuestion() {
        // UpdateMiscAttackModeCursorQuestion has no such check, and there a key press refreshes
        // the cursor too.
        addChild(new PointerChangedCondition());
        addChild(new UpdateFirstAidCursorAction());
    }
}
