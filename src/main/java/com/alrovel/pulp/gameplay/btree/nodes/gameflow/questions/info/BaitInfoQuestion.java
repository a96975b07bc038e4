package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.BaitInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidBaitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class BaitInfoQuestion extends AndNode {
    public BaitInfoQuestion() {
        addChild(new TileChangedCondition());
        // Bait info is shown only for a valid target. ResetBaitInfoQuestion handles the invalid
        // case.
        addChild(new ValidBaitTargetCondition());
        addChild(new BaitInfoAction());
    }
}
