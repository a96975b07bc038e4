/*
 * Builds the check for picking a revive target as child nodes on an AndNode. The children are a
 * primary mouse click, unit type, distance and knocked-out state checks, and a pointer-not-over-UI
 * check. The ReviveAction is added last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.ReviveAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDistanceCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitStateCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ReviveTargetQuestion extends AndNode {


    public ReviveTargetQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new UnitTypeCondition(0));
        addChild(new UnitDistanceCondition(1));
        // Only a unit whose state is KO passes this child.
        addChild(new UnitStateCondition(Entity.EntityState.KO));
        // A click that lands on the UI fails this child.
        addChild(new MouseNotOverUICondition());

        // The action follows all five checks in child order.
        addChild(new ReviveAction());
    }

}
