/*
 * Invalidates aim tags related to one entity, chosen by mode, and restores them on reverse. For
 * handles the tags aimed at the entity, OwnedBy the tags it owns, and Both runs the target call
 * first and then the owner call. Each manager call returns what it invalidated, and those tags are
 * collected so reverse can hand exactly that list to restoreAimTags.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.logic.AimTag;
import com.alrovel.pulp.gameplay.objects.Entity;

public class InvalidateAimTagsCommand extends Command<TacticalSimulation> {

    public enum InvalidateAimTagsMode {
        For,
        OwnedBy,
        Both
    }

    private boolean completed;

    private Array<AimTag> invalidatedAimTags = new Array<>();

    public Entity target;
    public InvalidateAimTagsMode mode;

    public InvalidateAimTagsCommand(TacticalSimulation simulation, Entity target, InvalidateAimTagsMode mode) {
        this.target = target;
        this.mode = mode;
        this.setActor(simulation);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // Clearing first keeps tags from an earlier application out of the list.
        this.invalidatedAimTags.clear();
        if (mode == InvalidateAimTagsMode.For || mode == InvalidateAimTagsMode.Both) {
            invalidatedAimTags.addAll(actor.aimTagManager.invalidateAimTagsForTarget(target));
        }
        if (mode == InvalidateAimTagsMode.OwnedBy || mode == InvalidateAimTagsMode.Both) {
            invalidatedAimTags.addAll(actor.aimTagManager.invalidateAimTagsOwnedBy(target));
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
        actor.aimTagManager.restoreAimTags(invalidatedAimTags);
        // Emptying the list after restoring means a second reverse restores nothing.
        invalidatedAimTags.clear();
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "INV-AIMTAGS";
    }
}
