/*
 * Sets the walking orientation to the tile direction from the tile stored by the last move action
 * toward the tile now under the pointer; nothing is queued, so the new value applies at once.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.move;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class OrientationAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        int newDirection = Queries.tiles.getTileDirection(GameData.lastDownTileX, GameData.lastDownTileY, scene.lastTileX, scene.lastTileY);
        GameData.walkOrientation = newDirection;
        return success();
    }
}
