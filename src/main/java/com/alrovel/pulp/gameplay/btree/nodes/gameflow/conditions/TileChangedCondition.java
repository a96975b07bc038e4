/*
 * Detects changes in the scene's last tile coordinates. The constructor records lastTileX and
 * lastTileY as a baseline, and each run succeeds once when either coordinate differs, then adopts
 * the new values as the baseline.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

public class TileChangedCondition extends Node
{
    private int lastTileX;
    private int lastTileY;

    public TileChangedCondition()
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        lastTileX =  scene.lastTileX;
        lastTileY =  scene.lastTileY;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // Example: with baseline (3,4) and the scene now at (5,4), run succeeds and the baseline
        // becomes (5,4); a second run still at (5,4) fails.
        if((scene.lastTileX != lastTileX || scene.lastTileY != lastTileY))
        {
            lastTileX =  scene.lastTileX;
            lastTileY =  scene.lastTileY;
            return success();
        }
        else
            return failure();
    }
}
