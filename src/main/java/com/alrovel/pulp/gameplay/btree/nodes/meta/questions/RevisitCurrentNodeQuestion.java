/*
 * Builds the revisit tree from the revisit check, the no-window check and then the revisit action,
 * in that child order. It shares the same window check as the move tree.
 */
package com.alrovel.pulp.gameplay.btree.nodes.meta.questions;

import com.alrovel.pulp.gameplay.btree.nodes.meta.actions.RevisitNodeAction;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.NoUIWindowActiveCondition;
import com.alrovel.pulp.gameplay.btree.nodes.meta.conditions.ValidRevisitNodeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class RevisitCurrentNodeQuestion extends AndNode {
    public RevisitCurrentNodeQuestion() {
        addChild(new ValidRevisitNodeCondition());
        addChild(new NoUIWindowActiveCondition());
        addChild(new RevisitNodeAction());
    }
}
