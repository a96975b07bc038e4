/*
 * Behavior-tree condition that succeeds once each time the scene's last pointer position changes,
 * then fails until it changes again. Each instance keeps its own snapshot, first taken at
 * construction, so a game scene must exist when the node is built.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class PointerChangedCondition extends Node {
    private int lastPointerX;
    private int lastPointerY;

    public PointerChangedCondition(){
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        this.lastPointerX = scene.lastPointerX;
        this.lastPointerY = scene.lastPointerY;
    }

    @Override
    public Node.NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // An unchanged position fails without touching the snapshot.
        if (scene.lastPointerX == lastPointerX && scene.lastPointerY == lastPointerY){
            return failure();
        }
        // The snapshot is refreshed only on a change, so a single move reports success only once.
        lastPointerX = scene.lastPointerX;
        lastPointerY = scene.lastPointerY;
        return success();
    }
}
