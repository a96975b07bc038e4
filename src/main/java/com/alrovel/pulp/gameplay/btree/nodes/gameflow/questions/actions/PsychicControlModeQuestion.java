/*
 * Builds an AndNode for entering psychic-control mode from an optional key-or-button gate, a
 * selected unit and the psychic-control skill, followed by an optional DefaultModeAction. Passing
 * false leaves only the two condition children, with no input read and no mode action, and the
 * no-argument constructor passes true.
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

public class PsychicControlModeQuestion extends AndNode {

    public PsychicControlModeQuestion()
    {
        this(true);
    }

    public PsychicControlModeQuestion(boolean interactiveAction)
    {
        if (interactiveAction)
        {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.PsychicControl),
                    new UIButtonDownCondition(GameUIEvents.Buttons.PSYCHIC_CONTROL)
            ));
        }
        addChild(new AUnitSelectedCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.PsychicControl));
        // The supplier returns GameEventNodes.psychicControl as it stands when called, since the
        // lambda reads the static field lazily.
        if (interactiveAction) addChild(new DefaultModeAction(() -> GameEventNodes.psychicControl));
    }

}
