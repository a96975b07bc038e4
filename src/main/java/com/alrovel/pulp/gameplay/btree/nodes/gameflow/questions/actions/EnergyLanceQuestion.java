/*
 * Builds an AndNode whose children, in order, check the primary mouse button, check that the
 * pointer is not over the UI, and then hold the energy-lance action.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.EnergyLanceAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class EnergyLanceQuestion extends AndNode {

    public EnergyLanceQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new MouseNotOverUICondition());
        // The action is the final child, placed after both mouse checks.
        addChild(new EnergyLanceAction());
    }
}
