/*
 * A leaf node that succeeds when the scene's AI reports it is paused and fails otherwise; it only
 * reads state and changes nothing.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PauseAIQuestion extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        return scene.ai.isAIPaused()? NodeStatus.Success : NodeStatus.Failure;
    }
}
