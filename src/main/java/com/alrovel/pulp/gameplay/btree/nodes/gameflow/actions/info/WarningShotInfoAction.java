/*
 * Previews a warning shot. It clears highlight layer 2, asks the entity queries for the tiles the
 * current unit would cover when looking at the scene's last tile, turns the unit's idle facing
 * toward that tile and marks each covered tile with the ambush info highlight.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class WarningShotInfoAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity entity = Queries.simulation.getCurrentUnit();
        scene.gameUI.clearHighlightedTilesLayer(2);
        Array<IntVector2> tilesToObserve = new Array<IntVector2>(Queries.entities.getWarningShotTilesForEntityLookingAt(entity, scene.lastTileX, scene.lastTileY));

        // Unlike the strike preview, this uses the general tile direction rather than the cardinal
        // one.
        int dir = Queries.tiles.getTileDirection(entity.tileX, entity.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(entity, dir);

        for (IntVector2 obscureTile : tilesToObserve) {
            GameData.gameUI.addHighlightedTile(obscureTile.x, obscureTile.y, HighlightTileType.AmbushInfo);
        }

        return success();
    }
}
