package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ShowHitchancesAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidMoveToCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

/**
 * Hit chances from the hovered tile are refreshed only while the unit could move there in
 * moveToMode.
 */
public class ShowHitchancesQuestion extends AndNode {
    public ShowHitchancesQuestion(MoveToQuestion.MoveToMode moveToMode) {
        addChild(new ValidMoveToCondition(moveToMode));
        addChild(new ShowHitchancesAction());
    }
}
