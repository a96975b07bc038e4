/*
 * Builds an AndNode with two children: TileChangedCondition first, then
 * UpdateCurrentDropEntityPositionAction, so the position update comes after the tile check in the
 * child order.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop.UpdateCurrentDropEntityPositionAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class UpdateCurrentDropEntityPositionQuestion extends AndNode {
    public UpdateCurrentDropEntityPositionQuestion() {
        addChild(new TileChangedCondition());
        addChild(new UpdateCurrentDropEntityPositionAction());
    }
}
