/*
 * Creates an aim tag from source to target, stamped with the simulation's current turn number and
 * the invested AP. It registers the tag with the aim tag manager and removes that same instance on
 * reverse.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.AimTag;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AddAimTagCommand extends Command<TacticalSimulation> {

    private boolean completed;

    private AimTag aimTag;
    private int apInvested;

    public Entity source;
    public Entity target;

    public AddAimTagCommand(TacticalSimulation actor, Entity source, Entity target, int apInvested) {
        this.setActor(actor);
        this.source = source;
        this.target = target;
        this.apInvested = apInvested;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // The turn number is read when act runs, not when the command is built, so a command
        // queued before a turn change records the later turn.
        aimTag = new AimTag(source, target, actor.getCurrentTurnNumber(), apInvested);

        actor.aimTagManager.addAimTag(aimTag);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        actor.aimTagManager.removeAimTag(aimTag);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "ADD-AIMTAG";
    }
}
