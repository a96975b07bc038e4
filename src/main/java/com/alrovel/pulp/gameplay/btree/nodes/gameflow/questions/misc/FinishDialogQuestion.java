/*
 * Builds an AndNode that closes a dialog on any mouse press by returning to the mode that was
 * active before it.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc.ReturnToPreviousModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;

public class FinishDialogQuestion extends AndNode {

    public FinishDialogQuestion() {
        // Wait for a mouse click:
        addChild(new OrNode(new MouseDownCondition(Controls.Action.MouseButton0), new MouseDownCondition(Controls.Action.MouseButton1)));

        // Then continue:
        addChild(new ReturnToPreviousModeAction());
    }

}
