/*
 * Builds an AndNode with two children: TileChangedCondition first, then ResetConfirmActionAction,
 * which is imported from the questions package and added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.ResetConfirmActionAction;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class ResetConfirmActionQuestion extends AndNode {
    public ResetConfirmActionQuestion() {
        addChild(new TileChangedCondition());
        addChild(new ResetConfirmActionAction());
    }
}
