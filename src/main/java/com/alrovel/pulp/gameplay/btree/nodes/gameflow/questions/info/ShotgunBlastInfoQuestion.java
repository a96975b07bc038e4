/*
 * Builds an AndNode with two children: TileChangedCondition first, then ShotgunBlastInfoAction,
 * added after it as the last child.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ShotgunBlastInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class ShotgunBlastInfoQuestion extends AndNode {
    public ShotgunBlastInfoQuestion() {
        addChild(new TileChangedCondition());
        addChild(new ShotgunBlastInfoAction());
    }
}
