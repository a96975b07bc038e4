/*
 * Builds the AndNode that gates reloading the selected unit's weapon. After an optional input
 * check it requires a selected unit, action availability, a weapon other than close combat, at
 * least one ammo on the player side, and a weapon that needs reloading. The boolean constructor
 * adds the input trigger and the trailing reload action only when true.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.ReloadWeaponAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinPlayerAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.NeedReloadCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.NotNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class ReloadWeaponQuestion extends AndNode {

    /**
     * Delegates with true, so the default includes the reload key or button and the action.
     */
    public ReloadWeaponQuestion() {
        this(true);
    }

    /**
     * With false, the tree holds only the five state conditions.
     */
    public ReloadWeaponQuestion(boolean interactive) {
        // reload key or button
        if(interactive)
            addChild(new OrNode(new KeyDownCondition(Controls.Action.ReloadWeapon), new UIButtonDownCondition(GameUIEvents.Buttons.RELOAD)));
        // a unit is selected
        addChild(new AUnitSelectedCondition());
        // The close-combat test is wrapped in NotNode, so this child inverts WeaponTypeCondition
        // for CloseCombat. The ammo threshold is MinPlayerAmmoCondition(1), not the unit-level
        // MinAmmoCondition used by the firing modes.
        addChild(new AnyActionAvailableCondition());
        // unit does NOT have CloseCombat equipped
        addChild(new NotNode(new WeaponTypeCondition(Weapon.WeaponType.CloseCombat)));
        // player has at least 1 ammo
        addChild(new MinPlayerAmmoCondition(1));
        // weapon needs reloading
        addChild(new NeedReloadCondition());
        // The action is appended last, after NeedReloadCondition.
        if(interactive)
            addChild(new ReloadWeaponAction());
    }
}
