/*
 * Passes the current unit's own tile as the origin and the scene's last tile as the destination to
 * Queries.tiles.isValidSidestepTile. The boolean result maps straight to Success or Failure.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 * Succeeds if the last hovered tile is a valid sidestep tile for the current unit.
 */
public class ValidPeekTargetCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentEntity = Queries.simulation.getCurrentUnit();

        return Queries.tiles.isValidSidestepTile(currentEntity.tileX, currentEntity.tileY,
                scene.lastTileX, scene.lastTileY) ? NodeStatus.Success : NodeStatus.Failure;
    }
}
