/*
 * Builds an AndNode that runs SelectNextUnitAction when the SelectNextUnit key is pressed; it has
 * only these two children.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc.SelectNextUnitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class SelectNextUnitQuestion extends AndNode {

    public SelectNextUnitQuestion() {
        addChild(new KeyDownCondition(Controls.Action.SelectNextUnit));

        addChild(new SelectNextUnitAction());
    }

}
