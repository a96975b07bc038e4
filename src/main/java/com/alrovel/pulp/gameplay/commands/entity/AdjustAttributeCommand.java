/*
 * Applies a signed change to one entity attribute as an undoable command. In the real-time turn
 * mode, changes to current action points are ignored. The constructor pre-marks such a change as
 * completed, so act never applies it, and reverse skips the matching subtraction under the same
 * mode test.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AdjustAttributeCommand extends Command<Entity> {
    public Entity.EntityAttribute attribute;
    public int amount;
    private boolean completed;
    public AdjustAttributeCommand(Entity actor, Entity.EntityAttribute attribute, int amount) {
        this.attribute = attribute;
        this.amount = amount; //Is +- instead of a new value
        setActor(actor);
        // The mode is read here at construction, while reverse reads it again when it is called.
        // For example, amount -2 on CurrentActionPoints while the actor's player turn is RealTime
        // leaves the points unchanged both going forward and on reverse.
        if(attribute == Entity.EntityAttribute.CurrentActionPoints && actor.party.player.turn.getTurnMode() == Turn.TurnMode.RealTime)
            completed = true;
    }

    @Override
    protected void act(float deltaTime) {
        if(completed)
            return;
        completed = true;
        actor.adjustAttribute(attribute, amount);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Every other attribute, and action points outside real-time mode, is undone by
        // subtracting the same signed amount.
        if(attribute==Entity.EntityAttribute.CurrentActionPoints) {
            if(actor.party.player.turn.getTurnMode() != Turn.TurnMode.RealTime)
                actor.adjustAttribute(attribute, -amount);
        } else {
            actor.adjustAttribute(attribute, -amount);
        }
        completed = false;

    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "ADJ-ATTR-"+attribute.toString();
    }
}
