/*
 * Builds the node for the vanish ability. It adds an optional hotkey-or-button test, then checks
 * for a selected unit, an available action and the vanish skill, and, with player input,
 * VanishAction itself.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.VanishAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

// Checks whether an action should be executed.
public class VanishQuestion extends AndNode {
    public VanishQuestion() {
        // The default form includes both the input test and the action.
        this(true);
    }

    /**
     * With usePlayerInput false, only the three state checks are added, so the node tests whether
     * vanish is possible.
     */
    public VanishQuestion(boolean usePlayerInput) {
        if(usePlayerInput) {
            addChild(new OrNode(  // clicked button or pressed hotkey
                    new KeyDownCondition(Controls.Action.Vanish),
                    new UIButtonDownCondition(GameUIEvents.Buttons.VANISH)
            ));
        }

        addChild(new AUnitSelectedCondition());
        addChild(new AnyActionAvailableCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Vanish));  // character knows vanish

        if(usePlayerInput) {
            // Unlike the mode questions here, VanishAction is added directly instead of a
            // DefaultModeAction that switches the mode.
            addChild(new VanishAction());
        }
    }
}
