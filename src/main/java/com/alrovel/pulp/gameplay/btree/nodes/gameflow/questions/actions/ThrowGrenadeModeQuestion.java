package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AuxItemTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

// Checks whether an action should be executed.
// If so, the default action for action execution will be replaced with the supplied action
public class ThrowGrenadeModeQuestion extends AndNode {
    /**
     * Defaults to the player-input variant, with the hotkey or button check and the mode switch.
     */
    public ThrowGrenadeModeQuestion() {
        this(true);
    }

    /**
     * With usePlayerInput false only the unit, AP, action, grenade and ambush checks
     * remain, so it serves as an availability test without input or action.
     */
    public ThrowGrenadeModeQuestion(boolean usePlayerInput) {
        if(usePlayerInput) {
            addChild(new OrNode(  // user clicks button or presses hotkey
                    new KeyDownCondition(Controls.Action.UseItem),
                    new UIButtonDownCondition(GameUIEvents.Buttons.GRENADE)
            ));
        }

        addChild(new AUnitSelectedCondition());
        // This AP threshold and the action availability check below are both required; neither
        // stands in for the other.
        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());  // unit has an action available
        addChild(new AuxItemTypeCondition(Item.ItemType.Grenade));  // character is holding a grenade
        addChild(new UnitDoesNotHoldAmbushCondition());  // unit does not hold an ambush position

        // Appended last so the mode switch follows all the checks.
        if(usePlayerInput) {
            addChild(new DefaultModeAction(() -> GameEventNodes.throwGrenade));
        }
    }
}
