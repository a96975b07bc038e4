/*
 * Builds an AndNode with two children: TileChangedCondition first, then AmbushInfoAction, added
 * after it as the last child.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.AmbushInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class AmbushInfoQuestion extends AndNode {
    public AmbushInfoQuestion() {
        addChild(new TileChangedCondition());
        addChild(new AmbushInfoAction());
    }
}
