/*
 * Succeeds when the simulation reports the scene's last tile coordinates as a drop zone, and fails
 * otherwise. Neither the event nor the current unit is used.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidDropZoneTileCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        if(Queries.simulation.isDropZone(scene.lastTileX, scene.lastTileY))
            return success();
        else
            return failure();
    }
}
