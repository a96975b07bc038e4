/*
 * Builds an AndNode that moves to the next turn when the EndTurn key or the END_TURN UI button is
 * pressed. AnyAIUnitsLeftCondition must also pass before TransitionTurnAction is added.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.TransitionTurnAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyAIUnitsLeftCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class NextTurnQuestion extends AndNode {

    public NextTurnQuestion() {
        // Wait for the end turn key or button:
        addChild(new OrNode(
                new KeyDownCondition(Controls.Action.EndTurn),
                new UIButtonDownCondition(GameUIEvents.Buttons.END_TURN)));

        // This is checked after the input, so pressing end turn does nothing unless this condition
        // also passes.
        addChild(new AnyAIUnitsLeftCondition());

        // Then continue:
        addChild(new TransitionTurnAction());
    }

}
