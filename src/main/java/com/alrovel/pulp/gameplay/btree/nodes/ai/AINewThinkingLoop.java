/*
 * Drives the AI on update events. Each run lets the current player's tactical brain act for the
 * frame's delta time. Once the brain stops thinking, run queues the switch to the turn-transition
 * node, whose callback advances the turn. AIEntryPointNode calls newTurn on activation to start
 * the brain.
 */
package com.alrovel.pulp.gameplay.btree.nodes.ai;

import com.badlogic.gdx.Gdx;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.ai.AITacticalBrain;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.commands.simulation.ChangeGameEventNodeCommand;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.scene.TurnTransitionActor;

public class AINewThinkingLoop  extends Node{
    @Override
    public NodeStatus run(GameEvent event) {


        Player player = Queries.simulation.getCurrentPlayer();
        AITacticalBrain brain = player.brain;

        AITacticalBrain.TacticalBrainStatus brainStatus = brain.act(Gdx.graphics.getDeltaTime());

        // Both exits return success, so the node never reports Running or Failure. A brain that is
        // still Thinking is simply stepped again by the next call.
        if(brainStatus == AITacticalBrain.TacticalBrainStatus.Thinking)
            return success();

        // The brain is done: hand over to the turn transition, which then advances the turn.
        GameEventNodes.turnTransition.set(()->
                {
                    GameData.simulation.moveToNextTurn();

                },
                TurnTransitionActor.TransitionType.Player);
        // The node change is enqueued as a command rather than applied here, after turnTransition
        // has been configured with its callback.
        Queries.getTacticalSimulation().enqueueCommand(new ChangeGameEventNodeCommand(GameData.simulation, GameEventNodes.turnTransition));

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        scene.panner.storePositionFor(1);
        return success();
    }

    public void newTurn()
    {
        // Uses the AI party's player, whereas run uses whichever player is current.
        Player player = Queries.simulation.getAIParty().player;
        AITacticalBrain brain = player.brain;
        brain.start();

    }
}
