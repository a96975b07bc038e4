/*
 * Builds an AndNode that runs SelectPreviousUnitAction when the SelectPreviousUnit key is pressed,
 * mirroring the next-unit question with the opposite key.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc.SelectPreviousUnitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class SelectPreviousUnitQuestion extends AndNode {

    public SelectPreviousUnitQuestion() {
        addChild(new KeyDownCondition(Controls.Action.SelectPreviousUnit));

        addChild(new SelectPreviousUnitAction());
    }

}
