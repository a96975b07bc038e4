/*
 * Throws a grenade at the tile chosen by the throwable-tile consideration, but only when an entity
 * stands on that tile. The throw is framed with camera commands and the think delay. If the
 * consideration, its selection or an entity on the tile is missing, select marks the action done
 * at once and nothing is queued. After the throw the camera either moves to the agent, when it can
 * still take two actions, or is released.
 */
package com.alrovel.pulp.gameplay.ai.actions;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.gameplay.ai.AI;
import com.alrovel.pulp.gameplay.ai.AIAction;
import com.alrovel.pulp.gameplay.ai.AIJob;
import com.alrovel.pulp.gameplay.ai.AIOption;
import com.alrovel.pulp.gameplay.ai.considerations.attack.ThrowableTileConsideration;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ThrowAction extends AIAction {

    private SequenceCommand throwSequence;

    @Override
    public void select(AIJob aiContext) {
        super.select(aiContext);

        // Yields null when no such consideration is attached, which the check below handles.
        ThrowableTileConsideration consideration = (ThrowableTileConsideration)findConsideration(ThrowableTileConsideration.class);

        if (consideration != null && consideration.getSelectedOption() != null) {
            IntVector2 selectedTile = consideration.getSelectedOption().getTarget();

            Entity target = Queries.simulation.getEntityAtTile(selectedTile.x, selectedTile.y, false);

            // If no entity stands on the tile, nothing is enqueued and the action finishes at once.
            if (target != null) {
                throwSequence = Queries.command.queryThrowGrenadeCommand(agent, selectedTile.x, selectedTile.y, false).sequence;

                // The later prepend runs first, so the camera locks on the target, then the think
                // delay runs, then the throw commands.
                throwSequence.prependCommand(new DelayCommand(AI.thinkTime));
                throwSequence.prependCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), target));

                // The action count is checked now, at select, before the queued throw has run.
                if (Queries.entities.canEntityDoNumberOfActions(agent, 2)) {
                    throwSequence.addCommand(new LockCameraCommand(Queries.graphics.getCameraPanner(), agent));
                } else {
                    throwSequence.addCommand(new ReleaseCameraLockCommand(Queries.graphics.getCameraPanner()));
                }

                Queries.getTacticalSimulation().enqueueCommand(throwSequence);
            } else {
                done = true;
            }

        } else {
            done = true;
        }

    }

    @Override
    public void deselect(AIJob aiContext) {
        super.deselect(aiContext);
        reset();
    }

    @Override
    public void reset() {
        throwSequence = null;
        done = false;
        finishedForTurn = false;
    }

    @Override
    public void resume() {

    }

    @Override
    public void act(float delta) {
        // The null check covers the early exits in select, where done was already set and no
        // sequence exists.
        if (throwSequence != null && throwSequence.isFinished()) {
            done = true;
        }
    }

    @Override
    public AIOption getClone() {
        ThrowAction action = new ThrowAction();
        // No extra fields to copy; throwSequence starts null in the clone.
        action.cloneSet(this);
        return action;
    }

}
