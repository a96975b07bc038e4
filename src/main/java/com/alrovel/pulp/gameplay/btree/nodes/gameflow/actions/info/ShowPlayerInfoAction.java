/*
 * Handles hovering a player unit by clearing GameData.infoPath, which ShowPathAction otherwise
 * fills, and always succeeds.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ShowPlayerInfoAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Queries.simulation.getEntityAtCurrentTile(scene);
        GameData.infoPath = null;
        return success();
    }
}
