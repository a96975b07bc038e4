/*
 * Builds the node that uses a repair kit on a left-click. It has the same mouse, unit-type and
 * not-over-UI tests as the medkit question, plus a repair-kit distance check, and then
 * UseRepairkitAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.UseRepairkitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.RepairkitDistanceCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

// Checks whether an action should be executed.
public class UseRepairkitQuestion extends AndNode {
    public UseRepairkitQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        // Unlike UseMedkitQuestion, no dead-state check is added between the type test and the
        // distance test.
        addChild(new UnitTypeCondition(0));
        addChild(new RepairkitDistanceCondition());
        addChild(new MouseNotOverUICondition());
        addChild(new UseRepairkitAction());
    }
}
