/*
 * Puts the tactical simulation into an in-action state. It marks an action as executing, blocks
 * game events, and overwrites the previous game event node with the in-action node.
 */
package com.alrovel.pulp.gameplay.commands.simulation;

import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.commands.Command;

public class BlockScriptingCommand extends Command<TacticalSimulation> {

    private boolean completed;
    private boolean previous;

    public BlockScriptingCommand(TacticalSimulation actor) {
        this.setActor(actor);
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // The action flag is saved before it is set. Reverse writes this one saved value back to
        // both the action flag and the event-blocking flag.
        previous = actor.isActionBeingExecuted();

        actor.setActionBeingExecuted(true);
        actor.setBlockGameEvents(true);

        actor.overwritePreviousGameEventNode(GameEventNodes.inAction);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;

        actor.setActionBeingExecuted(previous);
        actor.setBlockGameEvents(previous);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "BLOCK-SCRIPTING";
    }
}
