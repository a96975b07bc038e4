/*
 * Clears the bait info after the hovered tile changes to one that is not a valid bait target. It
 * pairs with BaitInfoQuestion, which runs the same tile check, so between the two nodes both
 * outcomes of the target check are handled.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ResetBaitInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidBaitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;

public class ResetBaitInfoQuestion extends AndNode {
    public ResetBaitInfoQuestion() {
        // This is the same tile-change check that BaitInfoQuestion uses.
        addChild(new TileChangedCondition());
        // The inverse of the target check in BaitInfoQuestion.
        addChild(new NotNode(new ValidBaitTargetCondition()));
        // Added last, so the info is reset only after both checks.
        addChild(new ResetBaitInfoAction());
    }
}
