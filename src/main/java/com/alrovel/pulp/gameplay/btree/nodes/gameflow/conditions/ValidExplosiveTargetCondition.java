/*
 * Succeeds when an interactive object with an ExplosiveAttribute lies on the scene's last tile and
 * the current unit can attack it. run collects the matching objects on that tile and fails if none
 * are found. Otherwise it asks Queries.entities.canEntityAttackInteractiveGameObject about the
 * first one.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidExplosiveTargetCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentEntity = Queries.simulation.getCurrentUnit();

        Array<InteractiveGameObject> targetArray = Queries.simulation.getInteractiveGameObjectsWithClassAtTile(
                scene.lastTileX, scene.lastTileY, ExplosiveAttribute.class);

        if(targetArray.size == 0)
            return failure();

        // Only the first matching object is tested. When several explosives share the tile, the
        // others do not affect the result.
        InteractiveGameObject target = targetArray.first();
        if(Queries.entities.canEntityAttackInteractiveGameObject(currentEntity, target))
            return success();
        else
            return failure();

    }
}
