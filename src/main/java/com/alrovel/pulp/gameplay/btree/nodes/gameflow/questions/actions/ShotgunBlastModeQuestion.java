/*
 * Builds the AndNode that gates entering shotgun-blast mode. After an optional input check it
 * requires a selected unit, at least one AP, action availability, the Shotgun skill cost and
 * weapon type, one round, and no pinpoint or aimtag. The boolean constructor adds the input
 * trigger first and the mode action last only when true. Otherwise the tree holds just the state
 * conditions, for checking whether the mode is possible.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.ShotgunBlastModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinAmmoCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldAimtagCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitDoesNotHoldPinpointCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponSkillCostCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.WeaponTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class ShotgunBlastModeQuestion extends AndNode {

    /**
     * The default is interactive.
     */
    public ShotgunBlastModeQuestion() {
        this(true);
    }

    public ShotgunBlastModeQuestion(boolean interactive) {
        // The special-attack key or the shotgun-blast UI button satisfies this child.
        if(interactive)
            addChild(new OrNode(new KeyDownCondition(Controls.Action.AttackSpecial), new UIButtonDownCondition(GameUIEvents.Buttons.SHOTGUN_BLAST)));
        addChild(new AUnitSelectedCondition());
        // The AP and ammo thresholds are both 1 for this mode.
        addChild(new MinAPCondition(1));
        addChild(new AnyActionAvailableCondition());
        // unit has the required skill for action
        addChild(new WeaponSkillCostCondition(Weapon.WeaponType.Shotgun));
        // unit has shotguns equipped
        addChild(new WeaponTypeCondition(Weapon.WeaponType.Shotgun));
        // unit has at least 1 bullet left
        addChild(new MinAmmoCondition(1));
        // not holding a pinpoint
        addChild(new UnitDoesNotHoldPinpointCondition());
        // not holding an aimtag
        addChild(new UnitDoesNotHoldAimtagCondition());
        // Left out of the non-interactive tree, so nothing is executed there.
        if(interactive)
            addChild(new ShotgunBlastModeAction());
    }
}
