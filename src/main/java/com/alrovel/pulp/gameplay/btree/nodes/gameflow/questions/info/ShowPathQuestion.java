/*
 * Builds an AndNode of nine conditions followed by ShowPathAction. The constructor's MoveToMode is
 * passed only to ValidMoveToCondition.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.ShowPathAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinMPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileChangedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.TileCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitAtTileCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidMoveToCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;

public class ShowPathQuestion extends AndNode {

    public ShowPathQuestion(MoveToQuestion.MoveToMode moveToMode) {
        addChild(new TileChangedCondition());
        addChild(new TileCondition(0));
        // UnitAtTileCondition is wrapped in NotNode here, while ResetPathQuestion uses it
        // unwrapped inside its OrNode. In the same way, ValidMoveToCondition is plain here and
        // negated there.
        addChild(new NotNode(new UnitAtTileCondition()));
        addChild(new ValidMoveToCondition(moveToMode));
        // The two hold checks, the UI check, AnyActionAvailableCondition and MinMPCondition
        // constructed with 1 follow the tile and move checks in the child order. ShowPathAction
        // stays the final child.
        addChild(new UnitDoesNotHoldAmbushCondition());
        addChild(new UnitDoesNotHoldPinpointCondition());
        addChild(new MouseNotOverUICondition());
        addChild(new AnyActionAvailableCondition());
        addChild(new MinMPCondition(1));
        addChild(new ShowPathAction());
    }
}
