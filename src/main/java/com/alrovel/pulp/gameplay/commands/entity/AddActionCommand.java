/*
 * Adds one action type to an entity's current actions as an undoable command. act adds it once,
 * finish forces that step, and reverse removes the same type and clears completed so the command
 * can be replayed.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AddActionCommand extends Command<Entity> {
    public Entity.ActionType type;
    private boolean completed;
    public AddActionCommand(Entity actor, Entity.ActionType type) {
        this.type = type;
        setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        // The guard stops finish() from adding the action a second time after act has run.
        if(completed)
            return;
        completed = true;
        actor.addAction(type);
    }

    @Override
    public void finish() {
        super.finish();
        act(0f);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.removeAction(type);
        completed = false;

    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "ADD-ACT-"+type.toString();
    }
}
