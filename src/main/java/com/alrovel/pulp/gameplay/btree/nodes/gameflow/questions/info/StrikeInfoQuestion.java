/*
 * Updates the strike info after the hovered tile changes. There is no target check, so
 * StrikeInfoAction follows every tile change.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.StrikeInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class StrikeInfoQuestion extends AndNode {
    public StrikeInfoQuestion() {
        // The tile-change check alone gates the action here.
        addChild(new TileChangedCondition());
        addChild(new StrikeInfoAction());
    }
}
