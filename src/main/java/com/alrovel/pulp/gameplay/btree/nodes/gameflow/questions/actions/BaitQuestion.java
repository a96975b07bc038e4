/*
 * Assembles an AND node whose children, added in order, require a first-mouse-button press, a
 * valid bait target and a cursor not over the UI, with the bait action added last after every
 * condition.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.BaitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidBaitTargetCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class BaitQuestion extends AndNode {

    public BaitQuestion(){
        this.addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        this.addChild(new ValidBaitTargetCondition());
        this.addChild(new MouseNotOverUICondition());
        this.addChild(new BaitAction());
    }
}
