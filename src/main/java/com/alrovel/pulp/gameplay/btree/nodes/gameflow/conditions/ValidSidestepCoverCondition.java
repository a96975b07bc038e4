/*
 * Succeeds when cover lies on the scene's last tile and at least one of the current unit's
 * sidestep tiles allows attacking it. run fetches the cover and fails if there is none. Otherwise
 * it walks, in order, the tiles returned by Queries.tiles.getSidestepTiles.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Cover;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidSidestepCoverCondition extends Node
{
    @Override
    public NodeStatus run(GameEvent event)
    {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentEntity = Queries.simulation.getCurrentUnit();
        Cover targetCover = Queries.simulation.getCoverAtTile(scene.lastTileX, scene.lastTileY);

        if(targetCover == null)
            return failure();

        Array<IntVector2> sidestepTiles = Queries.tiles.getSidestepTiles(currentEntity);
        // The loop returns on the first tile for which canSidestepAttackCover agrees, so later
        // tiles are not tested. An empty tile list falls through to failure.
        for(IntVector2 tile : sidestepTiles)
        {
            if(Queries.entities.canSidestepAttackCover(currentEntity, targetCover, tile.x, tile.y))
                return success();
        }

        return failure();
    }
}
