/*
 * Defines an option whose text is shown like any text option and which also carries an event
 * effect id and a variable id for that effect. Both extra fields are serialized and edited through
 * the property dialog. They are copied by getClone along with the fields every text option
 * carries.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.options;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * Text option that also names an event effect and a variable id; getClone copies both along with
 * the text and the gamble flags.
 */
public class EventEffectOptionNode extends TextOptionNode {
    /**
     * Chosen in the editor from the EventEffects drop-down list. Its sortIndex of 2 places it
     * after the text field, which has sortIndex 1.
     */
    @JsonSerialize
    @ObjectProperty(label = "Effect ID", asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.EventEffects), sortIndex = 2)
    protected String eventEffectId;

    @JsonSerialize
    @ObjectProperty(label = "Effect Variable ID", sortIndex = 3)
    protected String eventCharacterVariableId;

    public EventEffectOptionNode() {
        super();
    }

    @Override
    public String getText() { return text; }

    public String getEventEffectId() { return eventEffectId; }

    @Override
    public String getName() {
        // Builds a label such as "[1]: " followed by the localized text, with the number being
        // this option's position in the parent's option list. The position comes from an identity
        // lookup, so it is -1 when this exact instance is not in that list. The parent must be set
        // first.
        return "[" + parent.getOptions().indexOf(this, true) + "]: " + I18NGroup.Events.localize(text);
    }

    @Override
    public EventNode getClone() {
        EventEffectOptionNode clone = new EventEffectOptionNode();
        clone.bounds.set(bounds);
        // A success connection is copied only when it points somewhere (toIndex not -1). A new
        // EventConnection is built so the clone and the original do not share one.
        if (successConnection != null && successConnection.toIndex != -1) {
            clone.successConnection = new EventConnection();
            clone.successConnection.fromIndex = successConnection.fromIndex;
            clone.successConnection.toIndex = successConnection.toIndex;
        }
        clone.id = id;
        clone.forceShowGambleNode = forceShowGambleNode;
        clone.forceHideGambleNode = forceHideGambleNode;
        clone.eventEffectId = eventEffectId;
        clone.eventCharacterVariableId = eventCharacterVariableId;
        clone.text = text;
        return clone;
    }
}
