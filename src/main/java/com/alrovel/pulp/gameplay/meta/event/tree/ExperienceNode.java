/*
 * Event node that grants experience. It is set up by an amount, a type that picks the source, and
 * variable and party identifiers, all serialized to JSON and listed in the property editor by
 * sortIndex.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;

public class ExperienceNode extends EventNode {
    public enum ExperienceType {
        Party,
        Variable,
        InheritFromBattle,
        VariableAndParty
    }

    @JsonSerialize
    @ObjectProperty(label = "Experience Amount", sortIndex = 1)
    public int xpAmount = 0;
    /**
     * Defaults to InheritFromBattle; sortIndex 0 puts it first in the editor.
     */
    @JsonSerialize
    @ObjectProperty(label = "Experience Type", sortIndex = 0)
    public ExperienceType type = ExperienceType.InheritFromBattle;
    @JsonSerialize
    @ObjectProperty(label = "Variable Name", sortIndex = 2)
    public String variableName;
    @JsonSerialize
    @ObjectProperty(label = "Variable XP Id", sortIndex = 3)
    public String variableXP;
    @JsonSerialize
    @ObjectProperty(label = "Party XP Id", sortIndex = 4)
    public String partyXP;

    public ExperienceNode() { }

    @Override
    public String getName() {
        return "Experience";
    }

    /**
     * Splits variableName on commas and trims the whitespace around them: "hp , gold,xp" yields
     * hp, gold and xp. Requires variableName to be non-null.
     */
    public String[] getVariableNames() {
        return variableName.split("\\s*,\\s*");
    }

    @Override
    public EventNode getClone() {
        ExperienceNode node = new ExperienceNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        node.xpAmount = xpAmount;
        node.type = type;
        node.variableName = variableName;
        node.variableXP = variableXP;
        node.partyXP = partyXP;
        return node;
    }
}
