/*
 * Sets a node's visited flag to a given value once, remembers the old value for undo, and updates
 * that node's token in the exploration UI.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.ui.ExplorationUI;

public class SetNodeVisitedCommand extends Command<ExplorationNode> {

    private boolean completed;
    private boolean visited;
    private boolean previousState;

    public SetNodeVisitedCommand(ExplorationNode actor, boolean visited) {
        setActor(actor);
        this.visited = visited;
    }

    @Override
    protected void act(float deltaTime) {
        if(completed) return;
        completed = true;

        // The old value is read inside act, right before the change, so reverse restores what was
        // there at the first act, e.g. false, then true, then back to false.
        previousState = actor.isVisited();
        actor.setVisited(visited);

        ExplorationUI ui = PulpHero.context.explorationScene.explorationUI;
        ui.setNodeToken(actor);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Only the flag is restored; the token set in act is not refreshed here.
        actor.setVisited(previousState);
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "SET-NODE-VISITED";
    }
}
