/*
 * Builds a behaviour-tree AndNode that groups the checks for entering headshot mode. The checks
 * are an optional key-or-button input gate, a selected unit, a weapon that is not close combat,
 * the headshot skill and a minimum ammo count of 1, followed by an optional mode action. The
 * boolean passed at construction decides whether the input gate and the mode action are included,
 * and the no-argument form includes both.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class HeadshotModeQuestion extends AndNode {

    public HeadshotModeQuestion()
    {
        // Defaults to the interactive form.
        this(true);
    }

    public HeadshotModeQuestion(boolean interactiveAction)
    {
        // With the flag false, only the four condition children are added, in the same order, and
        // no input is read.
        if (interactiveAction)
        {
            addChild(new OrNode(
                new KeyDownCondition(Controls.Action.Headshot),
                new UIButtonDownCondition(GameUIEvents.Buttons.HEADSHOT)
            ));
        }
        addChild(new AUnitSelectedCondition());
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Headshot));
        addChild(new MinAmmoCondition(1));
        // The supplier reads GameEventNodes.headshot each time it is called rather than once here,
        // so it yields whatever that static field holds at that moment.
        if (interactiveAction) addChild(new DefaultModeAction(() -> GameEventNodes.headshot));
    }

}
