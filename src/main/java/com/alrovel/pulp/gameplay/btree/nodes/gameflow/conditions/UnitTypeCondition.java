/*
 * Succeeds when an entity stands on the scene's current tile and its integer type equals the type
 * fixed at construction. An empty tile fails before the type is read.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class UnitTypeCondition extends Node
{
    private int type;

    public UnitTypeCondition(int type)
    {
        this.type = type;
    }

    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity entity = Queries.simulation.getEntityAtCurrentTile(scene);
        if (entity == null)
            return failure();
        else
            return entity.type == type ? NodeStatus.Success : NodeStatus.Failure;
    }
}
