/*
 * Builds an AndNode with three children in order: a UnitTypeCondition constructed with 0, then
 * MouseNotOverUICondition, then ShowPlayerInfoAction, added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ShowPlayerInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class PlayerInfoQuestion extends AndNode {
    public PlayerInfoQuestion() {
        addChild(new UnitTypeCondition(0));
        addChild(new MouseNotOverUICondition());
        addChild(new ShowPlayerInfoAction());
    }
}
