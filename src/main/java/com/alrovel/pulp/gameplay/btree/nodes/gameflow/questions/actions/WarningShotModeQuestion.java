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

// Checks whether an action should be executed.
// If so, the default action for action execution will be replaced with the supplied action
public class WarningShotModeQuestion extends AndNode {
    /**
     * Defaults to the player-input variant, with the hotkey or button check and the mode switch.
     */
    public WarningShotModeQuestion() {
        this(true);
    }

    /**
     * With usePlayerInput false only the selection, weapon, skill and ammo checks remain, giving
     * an availability test without input or action.
     */
    public WarningShotModeQuestion(boolean usePlayerInput) {
        if(usePlayerInput) {
            addChild(new OrNode(  // user clicks button or presses hotkey
                    new KeyDownCondition(Controls.Action.WarningShot),
                    new UIButtonDownCondition(GameUIEvents.Buttons.WARNING_SHOT)
            ));
        }

        addChild(new AUnitSelectedCondition());
        // NotNode inverts the type check, so any weapon type other than CloseCombat passes: the
        // reverse of the weapon check in StrikeModeQuestion.
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));  // not a close combat weapon
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.WarningShot));  // character learned warning shot
        addChild(new MinAmmoCondition(1));  // character has enough ammo for warning shot

        if(usePlayerInput) {
            addChild(new DefaultModeAction(() -> GameEventNodes.warningShot));
        }
    }
}
