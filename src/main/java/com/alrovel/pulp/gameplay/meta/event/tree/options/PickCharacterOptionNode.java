/*
 * Defines a text option that also names a perk effect and a variable name, both serialized and
 * editable in the property dialog. getClone copies these two fields together with the text and
 * gamble flags, and the success connection when it has a target.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.options;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;

public class PickCharacterOptionNode extends TextOptionNode {

    /**
     * Shares the JSON key "perk-id" with PerkOptionNode. Unlike that class, its drop-down adds a
     * "none" entry, so no perk needs to be chosen.
     */
    @JsonSerialize(name="perk-id")
    @ObjectProperty(label="Perk Effect", asDropDownList=@ObjectProperty.DropDownList(listType=DropDownListPropertyFactory.DropDownSuppliers.ListType.PerkEventEffects, addNoneOption=true), sortIndex = 2)
    public String perkEffect;

    /**
     * Free-text name entered in the editor. Its sortIndex of 3 places it after the perk effect.
     */
    @JsonSerialize
    @ObjectProperty(label = "Variable Name", sortIndex = 3)
    public String variableName;

    public PickCharacterOptionNode() {
        super();
    }

    @Override
    public EventNode getClone() {
        PickCharacterOptionNode clone = new PickCharacterOptionNode();
        clone.bounds.set(bounds);
        // A connection with toIndex -1 is left uncopied. Otherwise a fresh EventConnection copies
        // both indices, so editing the clone's link does not change the original.
        if (successConnection != null && successConnection.toIndex != -1) {
            clone.successConnection = new EventConnection();
            clone.successConnection.fromIndex = successConnection.fromIndex;
            clone.successConnection.toIndex = successConnection.toIndex;
        }
        clone.id = id;
        clone.forceShowGambleNode = forceShowGambleNode;
        clone.forceHideGambleNode = forceHideGambleNode;
        clone.perkEffect = perkEffect;
        clone.variableName = variableName;
        clone.text = text;
        return clone;
    }
}
