/*
 * Builds an AndNode with two children: a KeyDownCondition on the SelectNextUnit control action,
 * then NextDropUnitAction, added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop.NextDropUnitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class NextDropUnitQuestion extends AndNode {
    public NextDropUnitQuestion() {
        addChild(new KeyDownCondition(Controls.Action.SelectNextUnit));
        addChild(new NextDropUnitAction());
    }
}
