/*
 * Invalidates ambushes connected to an entity, chosen by mode, and keeps what the ambush manager
 * returns so reverse can restore that list and then empty it. OwnedBy selects ambushes the entity
 * owns. Both runs the For step first and the OwnedBy step second and joins the results in one
 * list.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.objects.Entity;

public class InvalidateAmbushesCommand extends Command<TacticalSimulation> {

    public enum InvalidateAmbushesMode {
        For,
        OwnedBy,
        Both
    }

    private boolean completed;

    private Array<Ambush> invalidatedAmbushes = new Array<>();

    public Entity target;
    public InvalidateAmbushesMode mode;

    public InvalidateAmbushesCommand(TacticalSimulation simulation, Entity target, InvalidateAmbushesMode mode) {
        this.target = target;
        this.mode = mode;
        this.setActor(simulation);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // The list is cleared before collecting, so it holds only what this application
        // invalidated.
        this.invalidatedAmbushes.clear();
        if (mode == InvalidateAmbushesMode.For || mode == InvalidateAmbushesMode.Both) {
            // The For step passes the entity's type rather than the entity, so selection here goes
            // by the type value and the entity itself is not passed.
            invalidatedAmbushes.addAll(actor.ambushManager.invalidateAmbushesFor(target.type));
        }
        if (mode == InvalidateAmbushesMode.OwnedBy || mode == InvalidateAmbushesMode.Both) {
            invalidatedAmbushes.addAll(actor.ambushManager.invalidateAmbushesOwnedBy(target));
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
        actor.ambushManager.restoreAmbushes(invalidatedAmbushes);
        invalidatedAmbushes.clear();
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "INV-AMBUSHES";
    }
}
