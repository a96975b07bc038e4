/*
 * Builds the AndNode that gates entering medkit mode. Its children are an optional input check, a
 * selected unit, action availability, a medkit as the auxiliary item, and neither a pinpoint nor
 * an ambush held. The false form leaves out both the input check and the mode action, keeping only
 * the state conditions. This tree rules out ambush rather than aimtag, unlike the weapon-mode
 * questions, and has no AP or ammo check.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.MedkitModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AuxItemTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class MedkitModeQuestion extends AndNode {

    public MedkitModeQuestion() {
        this(true);
    }

    /**
     * The flag is tested twice, once to prepend the trigger and once to append the action.
     */
    public MedkitModeQuestion(boolean interactive) {
        // The use-item key or the medkit UI button satisfies this child.
        if(interactive)
            addChild(new OrNode(new KeyDownCondition(Controls.Action.UseItem), new UIButtonDownCondition(GameUIEvents.Buttons.USE_MEDKIT)));
        // a unit is selected
        addChild(new AUnitSelectedCondition());
        // This follows the selection check, and the auxiliary-item check comes after it.
        addChild(new AnyActionAvailableCondition());
        // unit has a medkit equipped
        addChild(new AuxItemTypeCondition(Item.ItemType.Medkit));
        // not holding a pinpoint
        addChild(new UnitDoesNotHoldPinpointCondition());
        // not holding an ambusher
        addChild(new UnitDoesNotHoldAmbushCondition());
        // The action is added only in the interactive form and is the final child.
        if(interactive)
            addChild(new MedkitModeAction());
    }
}
