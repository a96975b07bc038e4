/*
 * Builds the reaction-shot check as a list of child nodes on an AndNode. The children are an input
 * trigger (the reaction-shot key or its UI button), then the preconditions, then the
 * ReactionShotAction. The preconditions are a selected unit, an action still available, the
 * reaction-shot skill and at least one round of ammo. The trigger and the action are added only
 * when the constructor is asked to make the action.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.ReactionShotAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class ReactionShotQuestion extends AndNode {


    public ReactionShotQuestion() {
        this(true);
    }


    /**
     * With make_action false, only the four precondition children are added, so the node has
     * neither a trigger nor an action.
     */
    public ReactionShotQuestion(boolean make_action) {
        if (make_action) {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.ReactionShot),
                    new UIButtonDownCondition(GameUIEvents.Buttons.REACTION_SHOT)));
        }

        // PRECONDITIONS
        addChild(new AUnitSelectedCondition());
        addChild(new AnyActionAvailableCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.ReactionShot));
        // The literal 1 is the minimum ammo passed to MinAmmoCondition.
        addChild(new MinAmmoCondition(1));

        // ACTION
        if (make_action) {
            // Added after every check, so the action is always the last child.
            addChild(new ReactionShotAction());
        }
    }

}
