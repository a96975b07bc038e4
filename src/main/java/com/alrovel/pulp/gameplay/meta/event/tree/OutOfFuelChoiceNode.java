/*
 * Event node that records a choice, Continue or GiveUp, for what happens when fuel runs out. The
 * choice is serialized and editable.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;

public class OutOfFuelChoiceNode extends EventNode {
    public enum OutOfFuelChoice {
        Continue,
        GiveUp
    }

    /**
     * Defaults to Continue.
     */
    @ObjectProperty
    @JsonSerialize
    public OutOfFuelChoice choice = OutOfFuelChoice.Continue;

    @Override
    public String getName() {
        return "OutOfFuelChoice";
    }

    @Override
    public EventNode getClone() {
        OutOfFuelChoiceNode node = new OutOfFuelChoiceNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        node.choice = choice;
        return node;
    }
}
