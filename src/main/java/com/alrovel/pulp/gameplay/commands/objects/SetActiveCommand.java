/*
 * Sets an object's active flag in one step and remembers the previous flag so reverse can restore
 * it. The previous value is read when the command acts, not when it is built.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;

public class SetActiveCommand extends Command<InteractiveGameObject> {

    private boolean completed;
    private boolean active;
    private boolean previousState;

    public SetActiveCommand(InteractiveGameObject actor, boolean active) {
        setActor(actor);
        this.active = active;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) { return; }

        // Read at execution time so the restore value reflects any earlier commands in the same
        // sequence.
        previousState = actor.isActive();
        actor.setActive(active);
        completed = true;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        // Restores the value seen by act; before any act it is the default false.
        actor.setActive(previousState);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "SET-ACTIVE";
    }
}
