/*
 * Builds an AndNode that ties a primary mouse button press to a first aid action. The checks are
 * UnitTypeCondition(0), the dead state wrapped in a NotNode, UnitDistanceCondition(1) and the
 * cursor not being over the UI. FirstAidAction is added last, after all of these.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.FirstAidAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDistanceCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitStateCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Entity;

public class FirstAidTargetQuestion extends AndNode {

    public FirstAidTargetQuestion() {
        super();
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new UnitTypeCondition(0));
        // The dead-state check goes through a NotNode, the same wrapper the other nodes use for
        // the close combat weapon check.
        addChild(new NotNode(new UnitStateCondition(Entity.EntityState.Dead)));
        addChild(new UnitDistanceCondition(1));
        addChild(new MouseNotOverUICondition());
        addChild(new FirstAidAction());
    }

}
