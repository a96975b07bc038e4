/*
 * Sets or clears an entity's in-cover flag as an undoable command. The prior flag is recorded when
 * the command starts, act applies the new value once, finish forces that step, and reverse puts
 * the recorded value back.
 */
package com.alrovel.pulp.gameplay.commands.entity;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ChangeInCoverStatusCommand extends Command<Entity> {

    private boolean oldState;
    public boolean newState;

    private boolean completed;

    public ChangeInCoverStatusCommand(Entity actor, boolean inCover) {
        setActor(actor);
        newState = inCover;
        startedSignal.add(this::prepare);
    }

    /**
     * Runs on start, so oldState is the flag as left by earlier commands rather than its value at
     * construction.
     */
    private void prepare(Signal<Command<Entity>> signal, Command<Entity> command) {
        oldState = actor.inCover;
    }

    @Override
    protected void act(float deltaTime) {
        // The guard stops finish() from reapplying the value after act has run.
        if(completed)
            return;
        completed = true;
        actor.inCover = newState;

    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.inCover = oldState;
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "CHG-INCOVER";
    }
}
