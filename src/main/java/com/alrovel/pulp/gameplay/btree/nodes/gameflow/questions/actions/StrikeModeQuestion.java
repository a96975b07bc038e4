/*
 * Builds a behaviour-tree node that switches the default action to strike. Its constructor fills
 * the AndNode with children in a fixed order: an optional input test, then the selected-unit test,
 * the close-combat equipment test and the strike-skill test, then the optional mode action.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AuxItemTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MiscSkillCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.data.MiscSkillBalancing;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

// Checks whether an action should be executed.
// If so, the default action for action execution will be replaced with the supplied action
public class StrikeModeQuestion extends AndNode {
    /**
     * The default form uses player input, so both the hotkey-or-button test and the mode action
     * are added.
     */
    public StrikeModeQuestion() {
        this(true);
    }

    /**
     * With usePlayerInput false, only the unit, weapon and skill checks are added, giving an
     * availability test that neither reads input nor changes the mode.
     */
    public StrikeModeQuestion(boolean usePlayerInput) {
        if(usePlayerInput) {
            addChild(new OrNode(  // user clicks button or presses hotkey
                    new KeyDownCondition(Controls.Action.Strike),
                    new UIButtonDownCondition(GameUIEvents.Buttons.STRIKE)
            ));
        }

        addChild(new AUnitSelectedCondition());
        // The OrNode lets either the auxiliary item or the main weapon count as the close-combat
        // one.
        addChild(new OrNode(  // unit is equipped with a close combat weapon
                new AuxItemTypeCondition(Item.ItemType.CloseCombat),
                new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)
                ));
        addChild(new MiscSkillCondition(MiscSkillBalancing.SkillType.Strike));  // character knows strike

        if(usePlayerInput) {
            // The lambda reads GameEventNodes.strike each time it is invoked, not once at
            // construction.
            addChild(new DefaultModeAction(() -> GameEventNodes.strike));
        }
    }
}
