/*
 * Succeeds when the current unit's second slot holds no item of another type than Grenade and
 * canEntityThrowGrenadeTo allows a throw to the scene's last tile.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidGrenadeTargetCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        // Only a present item of another type fails here. When slotTwo.getItem() returns null, run
        // goes on to the throw check.
        if(currentEntity.slotTwo.getItem() != null && currentEntity.slotTwo.getItem().itemType != Item.ItemType.Grenade)
            return failure();

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        if(Queries.entities.canEntityThrowGrenadeTo(currentEntity, scene.lastTileX, scene.lastTileY))
            return success();
        else
            return failure();
    }
}
