/*
 * Builds an AndNode that runs UndoAction on the Undo key when interactive. With interactive false,
 * no children are added at all.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.misc.UndoAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.KeyDownCondition;
import com.alrovel.pulp.gameplay.btree.nodes.standard.AndNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;

public class UndoQuestion extends AndNode {

    public UndoQuestion() {
        this(true);
    }

    public UndoQuestion(boolean interactive) {

        if (interactive) {
            // The OrNode wraps a single key condition, so it only succeeds on the Undo key.
            addChild(new OrNode(new KeyDownCondition(Controls.Action.Undo)));
        }

        if (interactive) {
            addChild(new UndoAction());
        }
    }

}
