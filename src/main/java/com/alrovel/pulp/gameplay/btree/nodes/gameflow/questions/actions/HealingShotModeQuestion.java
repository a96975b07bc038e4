/*
 * Builds an AndNode for entering healing-shot mode with the same shape as the headshot mode node
 * but without its ammo check. The children are an optional key-or-button gate, a selected unit, a
 * weapon that is not close combat and the healing-shot skill, then an optional mode action. The
 * constructor flag decides whether the gate and the action are added, and the no-argument
 * constructor passes true.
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

public class HealingShotModeQuestion extends AndNode {

    public HealingShotModeQuestion()
    {
        this(true);
    }

    public HealingShotModeQuestion(boolean interactiveAction)
    {
        // With the flag false, the node holds just the three condition children and switches no
        // mode.
        if (interactiveAction)
        {
            addChild(new OrNode(
                    new KeyDownCondition(Controls.Action.HealingShot),
                    new UIButtonDownCondition(GameUIEvents.Buttons.HEALING_SHOT)
            ));
        }
        addChild(new AUnitSelectedCondition());
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.HealingShot));
        // The lambda defers reading GameEventNodes.healingShot until the supplier is invoked, not
        // when this node is built.
        if (interactiveAction) addChild(new DefaultModeAction(() -> GameEventNodes.healingShot));
    }

}
