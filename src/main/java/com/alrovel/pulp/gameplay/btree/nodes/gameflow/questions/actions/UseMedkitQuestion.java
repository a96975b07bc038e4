/*
 * Builds the node that uses a medkit on a left-click. Its conditions, added before
 * UseMedkitAction, test the mouse button, a unit type given as 0, that the unit is not dead, the
 * medkit distance, and that the cursor is not over the UI.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.UseMedkitAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MedkitDistanceCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitStateCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.objects.Entity;

// Checks whether an action should be executed.
public class UseMedkitQuestion extends AndNode {
    public UseMedkitQuestion() {
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));
        addChild(new UnitTypeCondition(0));
        // The NotNode wraps the state check, so the test is that the Dead state must not hold.
        addChild(new NotNode(new UnitStateCondition(Entity.EntityState.Dead)));
        addChild(new MedkitDistanceCondition());
        addChild(new MouseNotOverUICondition());
        addChild(new UseMedkitAction());
    }
}
