/*
 * Builds an AndNode for entering quantum-leech mode with the same shape as the healing-shot mode
 * node. The children are an optional key-or-button gate, a selected unit, a weapon that is not
 * close combat and the quantum-leech skill, followed by an optional DefaultModeAction. The
 * constructor flag adds or drops the gate and the action together, and the no-argument constructor
 * passes true.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class QuantumLeechModeQuestion extends AndNode{

    public QuantumLeechModeQuestion()
    {
        this(true);
    }

    public QuantumLeechModeQuestion(boolean interactiveAction)
    {
        if (interactiveAction)
        {
            addChild(new OrNode(
                new KeyDownCondition(Controls.Action.QuantumLeech),
                new UIButtonDownCondition(GameUIEvents.Buttons.QUANTUM_LEECH)
            ));
        }
        addChild(new AUnitSelectedCondition());
        // A close-combat weapon is excluded here, the same restriction the headshot and
        // healing-shot mode nodes apply.
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.QuantumLeech));
        // The mode event is taken from GameEventNodes.quantumLeech when the supplier runs, not at
        // construction.
        if (interactiveAction) addChild(new DefaultModeAction(() -> GameEventNodes.quantumLeech));
    }

}
