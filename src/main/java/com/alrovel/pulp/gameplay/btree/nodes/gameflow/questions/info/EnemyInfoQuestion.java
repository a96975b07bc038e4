/*
 * Builds an AndNode with three children in order: HoveringEnemyCondition, then
 * MouseNotOverUICondition, then ShowEnemyInfoAction, added last after both conditions.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ShowEnemyInfoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.HoveringEnemyCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class EnemyInfoQuestion extends AndNode {
    public EnemyInfoQuestion() {
        addChild(new HoveringEnemyCondition());
        addChild(new MouseNotOverUICondition());
        addChild(new ShowEnemyInfoAction());
    }
}
