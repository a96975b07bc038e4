/*
 * Builds the node that puts the selected unit into suppress mode: seven conditions, starting with
 * the SUPPRESS button press and followed by checks on the unit, then SuppressModeAction as the
 * last child.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.SuppressModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAmbushCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

/**
 * Enters the suppress mode from the SUPPRESS button; suppress has no key of its own.
 */
public class SuppressModeQuestion extends AndNode {
    public SuppressModeQuestion() {
        // The button check is added first, ahead of every unit check.
        addChild(new UIButtonDownCondition(GameUIEvents.Buttons.SUPPRESS));
        addChild(new AUnitSelectedCondition());
        // AP and ammo both have a minimum of 1 here.
        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());
        addChild(new MinAmmoCondition(1));
        // A unit holding pinpoint or ambush does not enter suppress mode.
        addChild(new UnitDoesNotHoldPinpointCondition());
        addChild(new UnitDoesNotHoldAmbushCondition());
        // Added last, after all seven conditions.
        addChild(new SuppressModeAction());
    }
}
