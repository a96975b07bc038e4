/*
 * Builds an AndNode for dropping an entity. A MouseDownCondition on MouseButton0 is added first,
 * then ValidDropZoneTileCondition. DropEntityAtPositionAction is added last, so it comes after
 * both conditions in the child order.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.drop;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.drop.DropEntityAtPositionAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidDropZoneTileCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class DropEntityAtPositionQuestion extends AndNode {
    public DropEntityAtPositionQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new ValidDropZoneTileCondition());
        addChild(new DropEntityAtPositionAction());
    }
}
