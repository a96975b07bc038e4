/*
 * Succeeds when the current tile holds an entity that the current unit may suppress, as judged by
 * canEntitySuppressEntity; the scene is fetched only to find the entity on that tile.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidSuppressTargetCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        Entity targetEntity = Queries.simulation.getEntityAtCurrentTile(scene);

        // An empty tile fails at once, so canEntitySuppressEntity never receives a null target.
        if (targetEntity == null)
            return failure();

        if (Queries.entities.canEntitySuppressEntity(currentUnit, targetEntity))
            return success();
        else
            return failure();
    }
}
