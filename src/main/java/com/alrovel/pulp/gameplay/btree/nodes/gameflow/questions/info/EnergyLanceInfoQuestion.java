/*
 * Builds an AndNode with two children: TileChangedCondition first, then EnergyLanceInfoAction,
 * added after it as the last child.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.EnergyLanceInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class EnergyLanceInfoQuestion extends AndNode {
    public EnergyLanceInfoQuestion() {
        addChild(new TileChangedCondition());
        addChild(new EnergyLanceInfoAction());
    }
}
