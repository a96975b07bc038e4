/*
 * Succeeds when the last tile recorded on the scene lies within the current unit's weapon range
 * from the unit's own tile. Unlike the target conditions, it needs no entity on that tile, so an
 * empty tile in range still succeeds.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidWeaponRangeCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        if (Queries.entities.canTileAttackTile(currentUnit.tileX, currentUnit.tileY, scene.lastTileX, scene.lastTileY, currentUnit.getWeaponAttribute(Weapon.WeaponAttribute.Range)))
            return success();
        else
            return failure();
    }
}
