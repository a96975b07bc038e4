/*
 * Builds an AndNode from TileChangedCondition and ValidGrenadeTargetCondition, in that order, with
 * ThrowGrenadeInfoAction added last. ResetGrenadeInfoQuestion uses the same tile and target
 * conditions but wraps the target check in a NotNode.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ThrowGrenadeInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidGrenadeTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class ThrowGrenadeInfoQuestion extends AndNode {
    public ThrowGrenadeInfoQuestion() {
        addChild(new TileChangedCondition());
        addChild(new ValidGrenadeTargetCondition());
        addChild(new ThrowGrenadeInfoAction());
    }
}
