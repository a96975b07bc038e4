/*
 * Adds a pinpoint linking a source entity to a target in the pinpoint manager and removes that
 * same pinpoint on reverse. A completed flag lets act apply the change only once, finish forces it
 * through with act(0), and reverse clears the flag so the change can be applied again.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Pinpoint;
import com.alrovel.pulp.gameplay.objects.Entity;

public class AddPinpointCommand extends Command<TacticalSimulation> {

    private boolean completed;

    private Pinpoint pinpoint;

    public Entity source;
    public Entity target;

    public AddPinpointCommand(TacticalSimulation actor, Entity source, Entity target) {
        this.setActor(actor);
        this.source = source;
        this.target = target;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // A new instance is built each time the command is applied again after a reverse.
        pinpoint = new Pinpoint(source, target);

        actor.pinpointManager.addPinpoint(pinpoint);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        actor.pinpointManager.removePinpoint(pinpoint);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "ADD-PINPT";
    }
}
