/*
 * Defines the plain option shown to the player as a localized line of text. It adds two editor
 * flags that force the gamble node to be shown or hidden. getName localizes the text id through
 * the Events group, and getClone copies the text and flags into a new instance.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.options;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.i18n.I18NGroup;

public class TextOptionNode extends OptionNode {

    /**
     * Holds a localization id in the "Events" group, not the displayed string. It defaults to
     * "Option".
     */
    @JsonSerialize
    @ObjectProperty(label = "Loca ID", asLocaId = @ObjectProperty.LocaId(group = "Events", width = 400), sortIndex = 1)
    public String text = "Option";

    /**
     * sortIndex 0 places both gamble flags ahead of the text field in the property dialog.
     */
    @JsonSerialize
    @ObjectProperty(label = "Force Show Gamble", sortIndex = 0)
    public boolean forceShowGambleNode = false;

    @JsonSerialize
    @ObjectProperty(label = "Force Hide Gamble", sortIndex = 0)
    public boolean forceHideGambleNode = false;

    public TextOptionNode() {
        super();
    }

    public String getText() { return this.text; }

    @Override
    public String getName() {
        // For example, an option at position 0 yields "[0]: " followed by what I18NGroup.Events
        // makes of its text id.
        return "[" + parent.getOptions().indexOf(this, true) + "]: " + I18NGroup.Events.localize(text);

    }

    @Override
    public EventNode getClone() {
        TextOptionNode clone = new TextOptionNode();
        clone.bounds.set(this.bounds);
        // The connection is copied only when toIndex is not -1. A new EventConnection keeps the
        // clone's link separate from this node's.
        if (successConnection != null && successConnection.toIndex != -1) {
            clone.successConnection = new EventConnection();
            clone.successConnection.fromIndex = successConnection.fromIndex;
            clone.successConnection.toIndex = successConnection.toIndex;
        }
        clone.id = this.id;
        clone.forceShowGambleNode = this.forceShowGambleNode;
        clone.forceHideGambleNode = this.forceHideGambleNode;
        clone.text = this.text;
        return clone;
    }
}
