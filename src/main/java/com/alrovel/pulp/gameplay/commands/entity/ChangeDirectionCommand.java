/*
 * Turns an entity to a new facing as an undoable command. A startedSignal listener captures the
 * facing in force when the command starts, act sets the new facing, and reverse restores the
 * captured one.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;

public class ChangeDirectionCommand extends Command<Entity> {

    public int oldDirection;
    public int newDirection;

    private boolean completed;

    public ChangeDirectionCommand(Entity actor, int newDirection) {
        super(actor.getClass());
        this.newDirection = newDirection;
        setActor(actor);
        // Capturing on start rather than at construction records the facing left by earlier queued
        // commands, which is what reverse must restore.
        startedSignal.add((signal, command) -> oldDirection = actor.direction);
    }

    @Override
    public void act(float deltaTime) {
        actor.direction = newDirection;
        completed = true;
    }


    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.direction = oldDirection;
        completed = false;
    }


    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "CH-DIR";
    }
}
