/*
 * Marks a cover as destroyed as a reversible command. act sets the Destroyed state, finish forces
 * that step, and reverse puts the cover back to Intact and clears the completed flag.
 */
package com.alrovel.pulp.gameplay.commands.cover;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.Cover;

public class DestroyCoverCommand extends Command<Cover> {
    private boolean completed;
    public DestroyCoverCommand(Cover actor) {
        setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        // No guard is needed, since setting the same state twice leaves the cover as it was.
        completed = true;
        actor.state = Cover.CoverState.Destroyed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        actor.state = Cover.CoverState.Intact;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "DESTR-COVER";
    }
}
