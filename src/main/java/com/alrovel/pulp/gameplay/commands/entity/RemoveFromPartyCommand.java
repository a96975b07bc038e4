/*
 * Removes an entity from its party and, for type 0 entities, writes its data to the current save
 * slot's global roster. The party is captured in the constructor, so reverse can add the entity
 * back even if its party field has changed since. The completed flag keeps act to one run, and
 * finish calls act so a skipped command still takes effect.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.objects.Entity;

public class RemoveFromPartyCommand extends Command<Entity> {

    private Party actorsParty;
    private boolean completed;

    public boolean keepAssetAlive;

    @SuppressWarnings("unchecked")
	public RemoveFromPartyCommand(Entity actor, boolean keepAssetAlive) {
        super(Entity.class);

        this.setActor(actor);
        // Captured at construction rather than on start; may be null, in which case no party is
        // changed in either direction.
        this.actorsParty = actor.party;
        this.keepAssetAlive = keepAssetAlive;
    }

    @Override
    public void act(float deltaTime) {
        if (this.completed) {
            return;
        }

        if (this.actorsParty != null) {
            // keepAssetAlive is passed straight through to removeMember.
            this.actorsParty.removeMember(this.actor, this.keepAssetAlive);
        }

        // Write character into global roster
        if (this.actor.type == 0) {
            // The entity's data is written into a fresh ExplorationMemberSerializeData with the
            // flag true before it is stored.
            ExplorationMemberSerializeData data = this.actor.writeToEntityData(new ExplorationMemberSerializeData(), true);
            PulpHero.currentSaveSlot.storeGlobalRosterCharacter(data);
        }

        this.completed = true;
    }

    @Override
    public boolean isFinished() {
        return this.completed;
    }

    @Override
    public void reverse() {
        super.reverse();

        if (this.actorsParty != null) {
            // Reverse adds the entity back to the captured party and clears the flag so act can
            // run again.
            this.actorsParty.addMember(this.actor);
        }

        this.completed = false;
    }

    @Override
    public void finish() {
        super.finish();

        this.act(0f);
    }

    public String toString() {
        return "REM-FROM-PARTY";
    }
}
