/*
 * Assembles an AND node whose children, added in order, are an optional bait key or UI-button
 * press, a selected-unit check, a Bait misc-skill check and, last, an action that switches to the
 * bait mode node.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class BaitModeQuestion extends AndNode {

    /**
     * Defaults to the full version that reacts to input and switches mode.
     */
    public BaitModeQuestion(){
        this(true);
    }

    public BaitModeQuestion(boolean changeScene){
        // With changeScene false, only the unit and skill checks are added, so the node tests
        // whether bait is available without reading input or changing mode.
        if (changeScene){
            this.addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.Bait),
                    new UIButtonDownCondition(GameUIEvents.Buttons.BAIT)
                    ));
        }
        this.addChild(new AUnitSelectedCondition());
        this.addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Bait));

        // run
        if (changeScene)
            this.addChild(new DefaultModeAction(() -> GameEventNodes.bait));
    }
}
