/*
 * Builds an AndNode for entering morale-boost mode with only two checks beyond the input gate: a
 * selected unit and the morale-boost skill. There is no weapon or ammo condition. The constructor
 * flag adds or omits the key-or-button gate and the DefaultModeAction together, and the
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

public class MoraleBoostModeQuestion extends AndNode {

    public MoraleBoostModeQuestion()
    {
        this(true);
    }

    public MoraleBoostModeQuestion(boolean interactiveAction)
    {
        if (interactiveAction)
        {
            addChild(new OrNode(
                new KeyDownCondition(Controls.Action.MoraleBoost),
                new UIButtonDownCondition(GameUIEvents.Buttons.MORALE_BOOST)
            ));
        }
        addChild(new AUnitSelectedCondition());
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.MoraleBoost));
        // GameEventNodes.moraleBoost is read when the supplier runs, not when this node is
        // constructed.
        if (interactiveAction) addChild(new DefaultModeAction(() -> GameEventNodes.moraleBoost));
    }

}
