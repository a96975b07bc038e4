/*
 * Builds an AndNode with two children: a KeyDownCondition on the SelectPreviousUnit control
 * action, then PreviousDropUnitAction, added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop.PreviousDropUnitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class PreviousDropUnitQuestion extends AndNode {
    public PreviousDropUnitQuestion() {
        addChild(new KeyDownCondition(Controls.Action.SelectPreviousUnit));
        addChild(new PreviousDropUnitAction());
    }
}
