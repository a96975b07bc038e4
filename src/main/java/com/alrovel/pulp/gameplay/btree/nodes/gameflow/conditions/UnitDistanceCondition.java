/*
 * Succeeds when an entity stands on the scene's current tile and its tile distance to the current
 * unit is at most the distance given to the constructor.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitDistanceCondition extends Node
{
    private int distance;

    public UnitDistanceCondition(int distance)
    {
        this.distance = distance;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity curEntity = Queries.simulation.getCurrentUnit();
        Entity targetEntity = Queries.simulation.getEntityAtCurrentTile(scene);

        // The null test comes first, so getTileDistance is only called with a real target. The
        // limit is inclusive: with distance 2, a measured distance of 2 succeeds and 3 fails.
        if(targetEntity != null && Queries.tiles.getTileDistance(targetEntity.tileX, targetEntity.tileY, curEntity.tileX, curEntity.tileY) <= distance)
            return success();
        else
            return failure();
    }
}
