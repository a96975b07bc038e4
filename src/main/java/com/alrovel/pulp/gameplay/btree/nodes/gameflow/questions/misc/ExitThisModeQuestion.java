/*
 * Builds a two-step AndNode that pairs a MouseButton1 click condition with ExitThisModeAction, so
 * a press of that button leaves the current game mode.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc.ExitThisModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class ExitThisModeQuestion extends AndNode {

    public ExitThisModeQuestion() {
        // Wait for a mouse click:
        addChild(new MouseDownCondition(Controls.Action.MouseButton1));

        // Then continue:
        addChild(new ExitThisModeAction());
    }

}
