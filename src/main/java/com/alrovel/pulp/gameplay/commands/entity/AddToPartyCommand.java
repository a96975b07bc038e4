/*
 * Adds an entity to a given party as an undoable command. act adds the member and marks
 * completion, finish forces that step, and reverse removes the entity from the same party and
 * clears the flag.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AddToPartyCommand extends Command<Entity> {

    private Party actorsParty;
    private boolean completed;

    public AddToPartyCommand(Party party, Entity actor){
        setActor(actor);
        // The party is fixed at construction and used by both act and reverse.
        actorsParty = party;
    }

    @Override
    public void act(float deltaTime) {
        actorsParty.addMember(actor);
        completed = true;
    }

    @Override
    public boolean isFinished(){
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        actorsParty.removeMember(actor, true);
        completed = false;
    }


    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "ADD-TO-PARTY";
    }

}
