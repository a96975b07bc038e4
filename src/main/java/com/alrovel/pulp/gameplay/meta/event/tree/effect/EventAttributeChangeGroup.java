/*
 * Applies a list of event changes to the target the group names: one random party member, the
 * whole party, or an entity the caller supplies. For the party, team changes run once and entity
 * changes run for each member. For the random and supplied cases, the entity used is kept so the
 * effect text can name it afterwards.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.effect;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

@JsonSerializable
public class EventAttributeChangeGroup {

    @JsonSerialize
    public EventEffectTarget target;

    @JsonSerialize(array = @JsonArray(EventAttributeChange.class))
    public Array<EventAttributeChange> changes;

    /**
     * Only the Random and Supplied branches set this, so it stays null until one of them runs.
     */
    private Entity lastTarget;

    public enum EventEffectTarget {
        Party,
        Random,
        Supplied,
    }

    public void apply(RandomNumbers random) {
        // Passes a null supplied entity, so a Supplied group reached through this overload applies
        // its changes to null.
        apply(random, null);
    }

    public void apply(RandomNumbers random, Entity supplied) {
        Party party = Queries.exploration.getPlayer().party;

        if(this.target == EventEffectTarget.Random){
            Entity target = party.getMembers().get(random.nextInt(0, party.getMembers().size - 1));

            for(EventAttributeChange change : changes) {
                change.apply(target);
            }
            lastTarget = target;

        } else if(this.target == EventEffectTarget.Party){

            //Apply all the team-based attribute change
            for(EventAttributeChange change : changes) {
                if(change.getEffectType() == EventEffect.EventEffectType.Team) {
                    // Team changes do not depend on a member, so each one runs once with a null
                    // entity instead of once per member.
                    change.apply(null);
                }
            }

            //Apply all the members-based attribute change
            for(Entity target : party.getMembers()) {
                for(EventAttributeChange change : changes) {
                    if(change.getEffectType() == EventEffect.EventEffectType.Entity) {
                        change.apply(target);
                    }
                }
            }

        } else if(this.target == EventEffectTarget.Supplied) {
            for(EventAttributeChange change : changes) {
                change.apply(supplied);
            }
            lastTarget = supplied;
        }
    }

    public Entity getLastTarget() { return lastTarget; }
}
