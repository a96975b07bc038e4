/*
 * Updates the warning-shot info after the hovered tile changes. There is no target check, so
 * WarningShotInfoAction follows every tile change.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.WarningShotInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class WarningShotInfoQuestion extends AndNode {
    public WarningShotInfoQuestion() {
        // The tile-change check is the only gate before the action.
        addChild(new TileChangedCondition());
        addChild(new WarningShotInfoAction());
    }
}
