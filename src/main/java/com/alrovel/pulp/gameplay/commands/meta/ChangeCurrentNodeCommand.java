/*
 * Moves the exploration player's current node to a target node and updates both nodes' states,
 * with undo. Construction already sets the player's transit target; when the command starts,
 * prepare records the old node and both nodes' states. act runs once: the old node becomes
 * Visited, the target becomes Current and the transit target is cleared. reverse puts the player
 * back on the old node and, if act ran, restores both recorded states.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.signal.Signal;

public class ChangeCurrentNodeCommand extends Command<ExplorationPlayer> {

    public ExplorationNode node;
    private ExplorationNode previous;
    /**
     * Captured when the command starts rather than at construction, so they reflect the nodes as
     * they are when the move begins.
     */
    private ExplorationNode.ExplorationNodeState previousState, nodeState;
    private boolean completed;

    public ChangeCurrentNodeCommand(ExplorationPlayer actor, ExplorationNode node) {
        this.node = node;
        setActor(actor);
        // Set at construction so the target is known before the command starts; both act and
        // reverse clear it again.
        actor.transitTargetNode = this.node;
        startedSignal.add(this::prepare);
    }

    private void prepare(Signal<Command<ExplorationPlayer>> signal, Command<ExplorationPlayer> object) {
        // reverse reads previous whether or not act ran, so it relies on the started signal having
        // fired first.
        previous = actor.currentNode;
        previousState = previous.getState();
        nodeState = node.getState();
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) return;
        completed = true;

        // Order matters: the old node is marked Visited while it is still currentNode, and only
        // after the swap does the target become Current.
        actor.currentNode.setState(ExplorationNode.ExplorationNodeState.Visited);
        actor.currentNode = node;
        actor.currentNode.setState(ExplorationNode.ExplorationNodeState.Current);
        actor.transitTargetNode = null;
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public void reverse() {
        super.reverse();
        // Node states are put back only if act changed them.
        if (completed) {
            node.setState(nodeState);
            previous.setState(previousState);
        }
        actor.currentNode = previous;
        actor.transitTargetNode = null;
        completed = false;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public String toString() {
        return "CHG-PL-NODE";
    }
}
