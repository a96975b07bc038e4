/*
 * Succeeds when the tile type reported for the scene's last tile coordinates equals the type given
 * to the constructor. The test is plain integer equality against Queries.tiles.getTileType, and
 * the event is ignored.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class TileCondition extends Node
{
    private int tileType;

    public TileCondition(int tileType)
    {
        this.tileType = tileType;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        boolean conditionMet = Queries.tiles.getTileType(scene.lastTileX, scene.lastTileY) == tileType;
        return conditionMet ? NodeStatus.Success : NodeStatus.Failure;
    }
}
