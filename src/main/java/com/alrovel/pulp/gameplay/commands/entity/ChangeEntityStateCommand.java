/*
 * Changes an entity's state as an undoable command. The old state is captured when the command
 * starts, act sets the new one, and reverse restores the old one, with both firing the actor's
 * attributeChangeEvent.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ChangeEntityStateCommand extends Command<Entity> {
    public Entity.EntityState oldState;
    public Entity.EntityState newState;
    private boolean completed;

    public ChangeEntityStateCommand(Entity actor, Entity.EntityState newState) {
        this.newState = newState;
        setActor(actor);
        // Read on start, so oldState reflects any changes made by earlier queued commands.
        startedSignal.add((signal, command) -> oldState = actor.state);
    }

    @Override
    public void act(float deltaTime) {
        actor.state = newState;
        // Dispatching lets listeners react to the state change; reverse dispatches again for the
        // restored state.
        actor.attributeChangeEvent.dispatch(actor);
        completed = true;
    }


    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.state = oldState;
        actor.attributeChangeEvent.dispatch(actor);
        completed = false;
    }


    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "CH-ENTITY-STATE";
    }
}
