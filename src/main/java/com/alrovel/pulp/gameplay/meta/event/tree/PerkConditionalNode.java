/*
 * Option node whose condition holds when the party has a given event perk effect. It takes part in
 * the option lists of containers, and EventTreeParser decides through isConditionMet whether the
 * option applies.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.meta.event.tree.options.ConditionalOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.queries.Queries;

@ObjectPropertyDialog
public class PerkConditionalNode extends OptionNode implements ConditionalOptionNode {

    /**
     * Stored in JSON under the key perk-id rather than the field name; the editor offers the
     * values as a drop-down of perk event effects.
     */
    @JsonSerialize(name = "perk-id")
    @ObjectProperty(label = "Perk Effect",
            asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.PerkEventEffects))
    public String perkEffect;

    @Override
    public boolean isConditionMet(EventTreeParser parser) {
        return Queries.exploration.doesTeamMemberPossessEventPerkEffect(parser.getParserSupplier().getParty(), perkEffect);
    }

    @Override
    public String getName() {
        return "[" + parent.getOptions().indexOf(this, true) + "]: " + perkEffect;
    }

    @Override
    public EventNode getClone() {
        PerkConditionalNode node = new PerkConditionalNode();
        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.perkEffect = perkEffect;
        return node;
    }
}
