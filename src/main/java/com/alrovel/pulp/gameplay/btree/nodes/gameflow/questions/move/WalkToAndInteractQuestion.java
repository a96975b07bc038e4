/*
 * Sends the selected unit to an interactable object and has it interact. The chain requires a
 * selected unit, a press of mouse button 0 and an interactable object, and the unit must hold
 * neither pinpoint nor ambush. It ends with WalkToAndInteractWithObjectAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move.WalkToAndInteractWithObjectAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.InteractableObjectCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class WalkToAndInteractQuestion extends AndNode
{
    public WalkToAndInteractQuestion ()
    {
        addChild (new AUnitSelectedCondition ());
        // Unlike MoveToQuestion, this chain uses a mouse press instead of a release and has no
        // movement-point or confirmation condition.
        addChild (new MouseDownCondition (Controls.Action.MouseButton0));
        addChild (new InteractableObjectCondition ());
        addChild (new UnitDoesNotHoldPinpointCondition ());
        addChild (new UnitDoesNotHoldAmbushCondition ());
        addChild (new WalkToAndInteractWithObjectAction ());
    }
}
