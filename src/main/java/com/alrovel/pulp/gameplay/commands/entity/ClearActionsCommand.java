/*
 * Empties an entity's current actions as an undoable command. It saves the action slots when act
 * first runs, clears them, and writes the saved slots back on reverse.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ClearActionsCommand extends Command<Entity> {
    private boolean completed;
    private Entity.ActionType[] previousTypes;
    public ClearActionsCommand(Entity actor) {
        // Two slots are kept, and act copies the current actions by index, so the entity's actions
        // array must be no longer than two.
        previousTypes = new Entity.ActionType[2];
        setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        if(completed)
            return;
        // The guard stops finish() after act from copying the already-cleared slots over the saved
        // ones, which would leave reverse restoring empty slots.
        completed = true;
        Entity.ActionType[] current = actor.getCurrentActions();
        for(int i=0; i<current.length; i++){
            previousTypes[i] = current[i];
        }
        actor.clearActions();
    }

    @Override
    public void finish() {
        super.finish();
        act(0f);
    }

    @Override
    public void reverse() {
        super.reverse();
        for(int i=0; i<previousTypes.length; i++){
            // The saved values are written slot by slot into the array that getCurrentActions
            // returns.
            actor.getCurrentActions()[i] = previousTypes[i];
        }
        completed = false;

    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "CLEAR-ACT";
    }
}
