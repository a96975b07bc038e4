/*
 * Starts an enemy turn transition instead of advancing the turn at once. The shared turnTransition
 * node is given a callback that moves to the next turn, and a command switching to that node is
 * queued.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;

public class TransitionTurnAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        // The lambda defers moveToNextTurn until the transition node calls it.
        GameEventNodes.turnTransition.set(()-> GameData.simulation.moveToNextTurn(), TurnTransitionActor.TransitionType.Enemy);
        Queries.getTacticalSimulation().enqueueCommand(new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.turnTransition));
        final GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // The panner's storePositionFor is called with 0 only after the switch is queued.
        scene.panner.storePositionFor(0);
        return success();
    }
}
