/*
 * Animates the exploration player from its current node toward a target node. On start, prepare
 * records the current node and sets up the animation; act advances it each frame, and the command
 * is finished once the animation reports it is at the target. finish and reverse jump the
 * animation straight to the target or start node; the player's currentNode is not changed by this
 * command.
 */
package com.alrovel.pulp.gameplay.commands.meta;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.meta.ExplorationNode;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.signal.Signal;

public class MovePlayerToCommand extends Command<ExplorationPlayer> {

    private float startX;
    private float startY;

    private ExplorationNode startNode;
    private ExplorationNode targetNode;

    public MovePlayerToCommand(ExplorationPlayer actor, ExplorationNode targetNode) {
        super(ExplorationNode.class);
        this.targetNode = targetNode;
        setActor(actor);
        startedSignal.add(this::prepare);
    }

    protected void prepare(Signal<Command<ExplorationPlayer>> signal, Command object) {
        // Read when the command starts, so it is the node the player stands on at that moment,
        // which reverse returns to.
        startNode = actor.currentNode;
        actor.animation.moveToNode(startNode, targetNode);
    }

    @Override
    public boolean isFinished() {
        return actor.animation.isAtTarget();
    }

    @Override
    public void act(float deltaTime) {
        actor.animation.move(deltaTime);
    }

    @Override
    public void reverse() {
        super.reverse();
        actor.animation.setToNode(startNode);
    }

    @Override
    public void finish() {
        super.finish();
        actor.animation.setToNode(targetNode);
    }

    @Override
    public String toString() {
        return "MOVE-PLAYER-TO";
    }
}
