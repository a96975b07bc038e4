/*
 * Resets a node's neighbours, except any marked Current, to Visited or Default depending on
 * whether they were visited, then refreshes their tokens in the exploration UI. The static execute
 * does the work and can be called directly; the command wrapper runs it once through a completed
 * guard. reverse only re-arms the guard and does not restore the earlier states.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.ui.ExplorationUI;

public class ClearNeighbouringNodesCommand extends Command<ExplorationNode> {

    private boolean completed;

    public ClearNeighbouringNodesCommand(ExplorationNode actor) {
        super(ExplorationNode.class);
        setActor(actor);
    }

    public static void execute(ExplorationNode actor) {
        for(int i = 0; i < actor.getConnectedNodes().size; ++i) {
            ExplorationNode node = actor.getConnectedNodes().get(i);
            // The Current node is skipped so the player's own position keeps its state.
            if(node.getState() != ExplorationNode.ExplorationNodeState.Current) {
                if(node.isVisited()) {
                    node.setState(ExplorationNode.ExplorationNodeState.Visited);
                } else {
                    node.setState(ExplorationNode.ExplorationNodeState.Default);
                }
            }
        }

        // Requires the context to hold an exploration scene; the tokens are refreshed only after
        // all states are set.
        ExplorationUI ui = PulpHero.context.explorationScene.explorationUI;
        ui.updateAllNeighbourNodeTokens(actor);
    }

    @Override
    protected void act(float deltaTime) {
        if(completed) return;
        completed = true;
        execute(actor);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Only the flag is cleared; states changed by execute stay, and running forward again
        // calls execute once more.
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "CLEAR-NODE-NEIGHBOURS";
    }
}
