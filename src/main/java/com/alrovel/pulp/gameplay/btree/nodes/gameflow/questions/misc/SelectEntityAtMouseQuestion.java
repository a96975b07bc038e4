package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.SelectEntityAtMouseAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitStateCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.objects.Entity;

/**
 * When in standby, and mouse clicked on units.
 * Select the unit at the mouse.
 */
public class SelectEntityAtMouseQuestion extends AndNode {

    /**
     * Only units of the given playerType can be picked with MouseButton0.
     */
    public SelectEntityAtMouseQuestion(int playerType) {
        // When a mouse button is pressed.
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));

        // When the unit type is of the given player type.
        addChild(new UnitTypeCondition(playerType));

        // Requires the unit to be Alive as well as of the player type before
        // SelectEntityAtMouseAction.
        addChild(new UnitStateCondition(Entity.EntityState.Alive));

        // Then continue by selecting the unit:
        addChild(new SelectEntityAtMouseAction());
    }

}
