/*
 * Succeeds when the scene's last tile holds cover that the current unit can attack. run looks up
 * the cover by the last tile coordinates and fails when there is none. Otherwise it defers to
 * Queries.entities.canEntityAttackHalfCover with the current unit and that cover.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidCoverTargetCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        Cover target = Queries.simulation.getCoverAtTile(scene.lastTileX, scene.lastTileY);

        if(target == null)
            return failure();

        if(Queries.entities.canEntityAttackHalfCover(currentEntity, target))
            return success();
        else
            return failure();
    }
}
