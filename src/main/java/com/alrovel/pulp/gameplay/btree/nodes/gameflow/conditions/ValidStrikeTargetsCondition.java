/*
 * Behaviour-tree condition that succeeds when an entity stands on any tile the current unit would
 * strike while facing the scene's last recorded tile, and fails otherwise.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ValidStrikeTargetsCondition extends Node {


    @Override
    public NodeStatus run(GameEvent event) {

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity curr = Queries.simulation.getCurrentUnit();

        Array<IntVector2> hits = new Array<>(
                Queries.tiles.getStrikeTilesForTileLookingAt(curr.tileX, curr.tileY, scene.lastTileX, scene.lastTileY)
        );

        // The first occupied tile ends the search with success, so an empty strike set or one with
        // no entities falls through to failure.
        for (IntVector2 hit : hits){
            Entity ent = Queries.simulation.getEntityAtTile(hit.x, hit.y);
            if (ent != null)
                return success();
        }
        return failure();
    }
}
