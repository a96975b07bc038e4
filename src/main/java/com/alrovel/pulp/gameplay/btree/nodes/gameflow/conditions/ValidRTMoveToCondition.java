/*
 * Succeeds when the current unit can walk to the scene's last tile. Unlike ValidMoveToCondition,
 * it does not check whether an entity already occupies that tile, and a missing current unit
 * fails.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidRTMoveToCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        int tileX = scene.lastTileX;
        int tileY = scene.lastTileY;

        Entity currentEntity = Queries.simulation.getCurrentUnit();
        if(currentEntity == null)
            return NodeStatus.Failure;

        // The 9999 sits in the same argument position where ValidMoveToCondition passes its
        // mode-dependent tile bonus.
        boolean conditionMet = Queries.entities.canEntityWalkTo(
                currentEntity,
                tileX,
                tileY, 9999);

        return conditionMet ? NodeStatus.Success : NodeStatus.Failure;
    }
}
