/*
 * Invalidates pinpoints tied to an entity according to mode and restores them on reverse. For
 * calls invalidatePinpointsForUnit, OwnedBy calls invalidatePinpointsOwnedBy, and Both calls the
 * first and then the second, adding both results to one list.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Pinpoint;
import com.alrovel.pulp.gameplay.objects.Entity;

public class InvalidatePinpointsCommand extends Command<TacticalSimulation> {

    public enum InvalidatePinpointsMode {
        For,
        OwnedBy,
        Both
    }

    private boolean completed;

    private Array<Pinpoint> invalidatedPinpoints = new Array<>();

    public Entity target;
    public InvalidatePinpointsMode mode;

    public InvalidatePinpointsCommand(TacticalSimulation simulation, Entity target, InvalidatePinpointsMode mode) {
        this.target = target;
        // With a null mode neither branch runs, since the checks use ==, and nothing is
        // invalidated.
        this.mode = mode;
        this.setActor(simulation);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;
        // The list is cleared before collecting, so it holds only what this application
        // invalidated. Reverse passes exactly that list to restorePinpoints.
        invalidatedPinpoints.clear();
        if (mode == InvalidatePinpointsMode.For || mode == InvalidatePinpointsMode.Both) {
            this.invalidatedPinpoints.addAll(actor.pinpointManager.invalidatePinpointsForUnit(target));
        }
        if (mode == InvalidatePinpointsMode.OwnedBy || mode == InvalidatePinpointsMode.Both) {
            this.invalidatedPinpoints.addAll(actor.pinpointManager.invalidatePinpointsOwnedBy(target));
        }
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        actor.pinpointManager.restorePinpoints(invalidatedPinpoints);
        // Clearing after the restore leaves nothing for a repeated reverse, until act runs again
        // and refills the list.
        invalidatedPinpoints.clear();
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "INV-PINPOINTS";
    }
}
