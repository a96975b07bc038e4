/*
 * Holds the settings of a recruitment step, all editable and serialized: the character, whether
 * recruitment is invisible, whether it unlocks an event, and a discount. A serialized recruited
 * flag sits alongside them, and getClone copies every one of these.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.ui.properties.ObjectProperty;

public class RecruiterNode extends EventNode {
    @JsonSerialize(name = "invisible-recruit")
    @ObjectProperty(label = "Invisible Recruitment", sortIndex = 99)
    public boolean invisibleRecruit = false;

    @JsonSerialize(name = "character-id")
    @ObjectProperty(label = "Character ID", sortIndex=1)
    public String characterId;

    @JsonSerialize(name = "unlock-event")
    @ObjectProperty(label = "Unlock Event", sortIndex=2)
    public boolean unlockEvent = false;

    @JsonSerialize
    @ObjectProperty(label = "Recruiter Discount", sortIndex=3)
    public int discount;

    /**
     * Serialized but, unlike the fields above, carries no ObjectProperty, so it is not offered as
     * an editor property; getClone carries its current value over.
     */
    @JsonSerialize
    public boolean hasBeenRecruited;

    @Override
    public String getName() {
        return "Recruiter";
    }

    @Override
    public EventNode getClone() {
        RecruiterNode node = new RecruiterNode();

        node.bounds.set(bounds);
        // A link whose toIndex is -1 is not copied, which leaves the clone unlinked.
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        node.characterId = characterId;
        node.unlockEvent = unlockEvent;
        node.invisibleRecruit = invisibleRecruit;
        node.hasBeenRecruited = hasBeenRecruited;
        node.discount = discount;
        return node;
    }
}
