/*
 * Builds an AndNode that selects the unit in a given character slot. The slot index picks one of
 * four select buttons. The interactive flag decides whether the button condition and the selecting
 * action are added around the shared checks: a unit is selected, the slot's unit is Alive, and the
 * slot is not empty.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.SelectEntityAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.AUnitSelectedCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.SlotNotEmptyCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UIButtonDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.UnitStateCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUIEvents;

/**
 * When the character's select button is pressed,
 * select the unit in that character slot.
 */
public class SelectEntityQuestion extends AndNode {

    private int character;

    public SelectEntityQuestion(int character) {
        this(true, character);
    }

    public SelectEntityQuestion(boolean interactive, int character) {
        this.character = character;
        // Pick the UI button for this character slot.
        GameUIEvents.Buttons button = GameUIEvents.Buttons.SELECT_CHAR_ONE;
        if (character == 1) {
            button = GameUIEvents.Buttons.SELECT_CHAR_TWO;
        } else if (character == 2) {
            button = GameUIEvents.Buttons.SELECT_CHAR_THREE;
        } else if (character == 3) {
            button = GameUIEvents.Buttons.SELECT_CHAR_FOUR;
        }

        // With interactive false, only the three checks are added and no action is, so the node
        // tests whether selecting would be possible without doing it.
        if (interactive) {
            addChild(new UIButtonDownCondition(button));
        }

        addChild(new AUnitSelectedCondition());
        // This checks the Alive state for the character index passed in, not for the unit that is
        // currently selected.
        addChild(new UnitStateCondition(Entity.EntityState.Alive, character));
        addChild(new SlotNotEmptyCondition(0));

        // Then continue by selecting the unit:
        if (interactive) {
            addChild(new SelectEntityAction(character));
        }
    }

}
