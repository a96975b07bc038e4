/*
 * Builds an AndNode from TileChangedCondition, AUnitSelectedCondition and an OrNode of four
 * alternatives, followed by ResetPathAction. The constructor's MoveToMode reaches only the
 * ValidMoveToCondition inside the OrNode.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ResetPathAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitAtTileCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidMoveToCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;

public class ResetPathQuestion extends AndNode {

    public ResetPathQuestion(MoveToQuestion.MoveToMode moveToMode) {
        addChild(new TileChangedCondition());
        addChild(new AUnitSelectedCondition());
        // The OrNode's children are UnitAtTileCondition, TileCondition with 1, TileCondition with
        // 3, and a NotNode around ValidMoveToCondition. ShowPathQuestion wraps the unit-at-tile
        // check in NotNode and uses the move-to check plain, mirroring these two.
        addChild(
                new OrNode(
                        new UnitAtTileCondition(),
                        new TileCondition(1),
                        new TileCondition(3),
                        new NotNode(new ValidMoveToCondition(moveToMode))));
        addChild(new ResetPathAction());
    }
}
