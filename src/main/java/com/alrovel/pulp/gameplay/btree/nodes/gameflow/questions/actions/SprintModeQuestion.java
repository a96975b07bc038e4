/*
 * Builds the check for entering sprint mode as child nodes on an AndNode. The children are the
 * sprint UI button, a selected unit, at least one MP, an action still available, enough bravery
 * for the light-armor skill and light armor worn. A DefaultModeAction pointed at the sprint event
 * node comes last.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions.DefaultModeAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AnyActionAvailableCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ArmorTypeCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinBraveryCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.MinMPCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

public class SprintModeQuestion extends AndNode {


    public SprintModeQuestion() {
        this(true);
    }


    public SprintModeQuestion(boolean make_action) {
        if (make_action) {
            // The OrNode wraps only the UI button condition, so there is no keyboard trigger for
            // this mode.
            addChild(new OrNode(
                    new UIButtonDownCondition(GameUIEvents.Buttons.SPRINT)));
        }

        // PRECONDITIONS
        addChild(new AUnitSelectedCondition());
        // The literal 1 is the minimum MP passed to MinMPCondition.
        addChild(new MinMPCondition(1));
        addChild(new AnyActionAvailableCondition());
        // The bravery cost is looked up from PulpHero.armorSkillBalancing once, when this node is
        // constructed.
        addChild(new MinBraveryCondition(PulpHero.armorSkillBalancing.getBraveryCostForSkill(Armor.ArmorType.Light)));
        addChild(new ArmorTypeCondition(Armor.ArmorType.Light));

        // ACTION
        if (make_action) {
            // GameEventNodes.sprint is read each time the supplier is called.
            addChild(new DefaultModeAction(() -> GameEventNodes.sprint));
        }
    }
}
