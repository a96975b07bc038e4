/*
 * Builds an AndNode of three children in order: TileChangedCondition, then
 * ValidWeaponRangeCondition, then BurstFireInfoAction, which comes after both checks.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.BurstFireInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidWeaponRangeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class BurstFireInfoQuestion extends AndNode {
    public BurstFireInfoQuestion() {
        addChild(new TileChangedCondition());
        addChild(new ValidWeaponRangeCondition());
        addChild(new BurstFireInfoAction());
    }
}
