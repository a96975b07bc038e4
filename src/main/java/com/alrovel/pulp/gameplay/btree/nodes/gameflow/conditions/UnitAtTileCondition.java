/*
 * Succeeds when the simulation reports an entity on the scene's current tile and fails when that
 * lookup returns null. The entity itself is not examined further.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitAtTileCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getEntityAtCurrentTile(scene);
        if (entity == null)
            return failure();
        else
            return success();
    }
}
