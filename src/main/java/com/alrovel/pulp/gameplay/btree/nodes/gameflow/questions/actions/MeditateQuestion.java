/*
 * Builds an AndNode for the meditate command. Unlike the mode nodes, it adds MeditateAction
 * directly instead of a DefaultModeAction. Its children are an optional key-or-button gate, a
 * selected unit, the meditate skill and a bravery-need condition, followed by the optional action.
 * The constructor flag controls the gate and the action together.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.MeditateAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.NeedsBraveryCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class MeditateQuestion extends AndNode {

    public MeditateQuestion()
    {
        this(true);
    }

    public MeditateQuestion(boolean interactiveAction)
    {
        if (interactiveAction)
        {
            addChild(new OrNode(
                new KeyDownCondition(Controls.Action.Meditate),
                new UIButtonDownCondition(GameUIEvents.Buttons.MEDITATE)
            ));
        }
        
        addChild(new AUnitSelectedCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Meditate));
        // The bravery check is specific to this node, and none of the other nodes in this group
        // add it.
        addChild(new NeedsBraveryCondition());
        if (interactiveAction)
        {
            addChild(new MeditateAction());
        }
    }

}
