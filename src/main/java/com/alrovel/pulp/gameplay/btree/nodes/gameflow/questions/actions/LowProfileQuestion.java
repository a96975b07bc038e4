/*
 * Builds the AndNode that gates the low-profile skill for units in medium armor. After an optional
 * input check it requires a selected unit, medium armor, action availability and enough bravery.
 * The bravery threshold is taken from PulpHero.armorSkillBalancing for Medium armor, once, at
 * construction. The boolean constructor adds the input check and the final action only when true.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.LowProfileAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ArmorTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinBraveryCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class LowProfileQuestion extends AndNode {

    public LowProfileQuestion() {
        this(true);
    }

    /**
     * Passing false yields a tree of the four state conditions alone.
     */
    public LowProfileQuestion(boolean interactive) {
        // The trigger shares the use-special key with hunker-down, but pairs it with the
        // low-profile UI button.
        if(interactive)
            addChild(new OrNode(new KeyDownCondition(Controls.Action.UseSpecial), new UIButtonDownCondition(GameUIEvents.Buttons.LOW_PROFILE)));
        addChild(new AUnitSelectedCondition());
        addChild(new ArmorTypeCondition(Armor.ArmorType.Medium));
        // No AP check is added here. The bravery threshold below is the only resource condition.
        addChild(new AnyActionAvailableCondition());
        // ensure unit has enough brave points for action
        addChild(new MinBraveryCondition(PulpHero.armorSkillBalancing.getBraveryCostForSkill(Armor.ArmorType.Medium)));
        // The action is the last child, after all conditions.
        if(interactive)
            addChild(new LowProfileAction());
    }
}
