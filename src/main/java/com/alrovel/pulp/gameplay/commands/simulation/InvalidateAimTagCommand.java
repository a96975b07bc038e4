/*
 * Removes one given aim tag from the aim tag manager and adds the same instance back on reverse,
 * the opposite of what the add aim tag command does.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.AimTag;

public class InvalidateAimTagCommand extends Command<TacticalSimulation> {

    private boolean completed;

    private AimTag aimTag;

    public InvalidateAimTagCommand(TacticalSimulation simulation, AimTag aimTag) {
        this.aimTag = aimTag;
        this.setActor(simulation);
    }

    @Override
    protected void act(float deltaTime) {
        // The completed flag makes repeated act calls remove the tag only once. Finish calls
        // act(0) to apply it at once, and reverse clears the flag.
        if (completed) return;
        completed = true;
        actor.aimTagManager.removeAimTag(aimTag);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        actor.aimTagManager.addAimTag(aimTag);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "INV-AIMTAG";
    }
}
