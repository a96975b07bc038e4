/*
 * Builds an AndNode that runs InteractWithObjectAction after a list of conditions. The conditions
 * are: a unit is selected, MouseButton0 is pressed, the object is within distance 1, and the
 * object can be interacted with. The unit must also hold neither a pinpoint nor an ambush. The
 * action is added last, after every check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc.InteractWithObjectAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.InteractableObjectCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MouseDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ObjectDistanceCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;

public class InteractQuestion extends AndNode {

    public InteractQuestion() {
        // This goes first, so the click and the distance checks below always concern a unit that
        // is already selected.
        addChild(new AUnitSelectedCondition());

        // Wait for a mouse click:
        addChild(new MouseDownCondition(Controls.Action.MouseButton0));

        // Check for distance:
        addChild(new ObjectDistanceCondition(1));

        // Check for possible actions:
        addChild(new InteractableObjectCondition());

        // Check for secondary animations:
        addChild(new UnitDoesNotHoldPinpointCondition());
        addChild(new UnitDoesNotHoldAmbushCondition());

        addChild(new InteractWithObjectAction());
    }

}
