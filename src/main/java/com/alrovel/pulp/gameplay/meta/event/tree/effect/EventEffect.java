/*
 * Holds an event's outcome as an ordered list of change groups read from JSON. It drives three
 * steps over them: checking that every change can apply, applying each group in order, and
 * building the text shown to the player. The text names each group's target from the entity that
 * group last used, so groups with a Random or Supplied target show "Unknown" until apply has run.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.i18n.I18NGroup;

public class EventEffect {

    public enum EventEffectType {
        Entity, Team
    }

    @JsonSerialize
    public String id;

    @JsonSerialize(array = @JsonArray(EventAttributeChangeGroup.class))
    public Array<EventAttributeChangeGroup> effects = new Array<>();

    public void apply(RandomNumbers randomNumbers) {
        apply(randomNumbers, null);
    }

    public void apply(RandomNumbers randomNumbers, Entity supplied) {
        for(EventAttributeChangeGroup group : effects) {
            group.apply(randomNumbers, supplied);
        }
    }

    public boolean canApply() {
        for(EventAttributeChangeGroup group : effects) {
            // Returns false at the first change whose canApply fails. An effect with no groups
            // passes.
            for(int i = 0; i < group.changes.size; i++) {
                EventAttributeChange change = group.changes.get(i);
                if(!change.canApply()) {
                    return false;
                }
            }
        }
        return true;
    }

    public String getEffectString() {
        String text = "";
        for(EventAttributeChangeGroup group : effects) {

            //Separate each change group by pipes
            if(!text.isEmpty()) {
                text += " | ";
            }

            if(group.target == EventAttributeChangeGroup.EventEffectTarget.Party) {
                text += I18NGroup.GameUI.localize("EventEffect_Party") + ": ";
            } else {
                // Example: a Random group that picked a member shows that member's localized name
                // followed by ": ", while a group that has not yet been applied shows "Unknown: ".
                text += (group.getLastTarget() != null ? I18NGroup.GameUI.localize(group.getLastTarget().name) : "Unknown") + ": ";
            }

            for(int i = 0; i < group.changes.size; i++) {
                EventAttributeChange change = group.changes.get(i);

                //Separate each change with a comma
                if (i > 0) {
                    text += ", ";
                }

                text += change.getDescription();
            }
        }

        return text;
    }
}
