/*
 * Defines a text option that is available only when a party member has the event perk effect named
 * by perkEffect. The check reads the party from the tree parser's supplier and hands it to the
 * exploration queries. The perk id is serialized under the key "perk-id".
 */
package com.alrovel.pulp.gameplay.meta.event.tree.options;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.queries.Queries;

@ObjectPropertyDialog
public class PerkOptionNode extends TextOptionNode implements ConditionalOptionNode {

    /**
     * Stored in JSON as "perk-id" and picked from the PerkEventEffects drop-down list, which here
     * offers no "none" entry.
     */
    @JsonSerialize(name="perk-id")
    @ObjectProperty(label="Perk Effect", asDropDownList=@ObjectProperty.DropDownList(listType=DropDownListPropertyFactory.DropDownSuppliers.ListType.PerkEventEffects))
    public String perkEffect;

    public PerkOptionNode() {}

    /**
     * The party comes from parser.getParserSupplier(), so the parser's supplier must be in place
     * before options are filtered. With a null perkEffect, the result depends entirely on the
     * exploration query.
     */
    @Override
    public boolean isConditionMet(EventTreeParser parser) {
        // is character possessing perk
        return Queries.exploration.doesTeamMemberPossessEventPerkEffect(parser.getParserSupplier().getParty(), perkEffect);
    }

    @Override
    public EventNode getClone() {
        // Besides the base fields, only the gamble flags, perkEffect and text are carried over. A
        // success connection with toIndex -1 is left uncopied.
        PerkOptionNode clone = new PerkOptionNode();
        clone.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            clone.successConnection = new EventConnection();
            clone.successConnection.fromIndex = successConnection.fromIndex;
            clone.successConnection.toIndex = successConnection.toIndex;
        }
        clone.id = id;
        clone.forceShowGambleNode = forceShowGambleNode;
        clone.forceHideGambleNode = forceHideGambleNode;
        clone.perkEffect = perkEffect;
        clone.text = text;
        return clone;
    }
}
