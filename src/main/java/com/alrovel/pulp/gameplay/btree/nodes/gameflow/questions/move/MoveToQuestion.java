/*
 * Builds the condition chain for ordering the selected unit to move, parameterised by a
 * MoveToMode. The mode is passed both to the destination check and to the final action, and it
 * changes the chain itself only for sprinting.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move.MoveToAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ConfirmMoveCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinBraveryCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinMPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseNotOverUICondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseUpCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ValidMoveToCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class MoveToQuestion extends AndNode
{
    /**
     * Normal, Sprint and Dash select the kind of move. Here only Sprint alters which children are
     * added.
     */
    public enum MoveToMode
    {
        Normal,
        Sprint,
        Dash
    }
    public MoveToQuestion (MoveToMode moveToMode)
    {
        addChild (new AUnitSelectedCondition ());
        addChild (new MouseUpCondition (Controls.Action.MouseButton0));
        addChild (new UnitDoesNotHoldPinpointCondition ());
        addChild (new UnitDoesNotHoldAmbushCondition ());
        addChild (new ValidMoveToCondition (moveToMode));
        addChild (new AnyActionAvailableCondition ());
        // At least one movement point is required whichever mode is chosen.
        addChild (new MinMPCondition (1));
        addChild (new MouseNotOverUICondition ());
        // Sprint also requires at least 1 bravery, so a Sprint chain has eleven children while
        // Normal and Dash have ten.
        if (moveToMode == MoveToMode.Sprint)
            addChild (new MinBraveryCondition (1));
        // Confirmation is added after every other condition, directly before MoveToAction.
        addChild (new ConfirmMoveCondition ());
        addChild (new MoveToAction (moveToMode));
    }
}
