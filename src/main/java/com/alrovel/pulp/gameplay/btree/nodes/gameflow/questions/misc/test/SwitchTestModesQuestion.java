/*
 * Builds an AndNode that runs SwitchTestModeAction when the TestMode key is pressed.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.test;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class SwitchTestModesQuestion extends AndNode {

    public SwitchTestModesQuestion() {
        addChild(new KeyDownCondition(Controls.Action.TestMode));
        addChild(new SwitchTestModeAction());
    }

}
