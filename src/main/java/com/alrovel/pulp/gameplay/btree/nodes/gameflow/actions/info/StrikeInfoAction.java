/*
 * Previews a strike from the current unit toward the scene's last tile. Highlight layer 1 is
 * cleared of the previous preview, the unit turns its idle facing toward that tile, and every tile
 * the strike would hit is marked as an attack target.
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

public class StrikeInfoAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameData.gameUI.clearHighlightedTilesLayer(1);

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentEntity = Queries.simulation.getCurrentUnit();

        // Only a cardinal direction is used here, so the unit faces along a grid axis rather than
        // diagonally.
        int dir = Queries.tiles.getCardinalTileDirection(currentEntity.tileX, currentEntity.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(currentEntity, dir);

        Array<IntVector2> affectedTiles = new Array<IntVector2>(Queries.tiles.getStrikeTilesForTileLookingAt(currentEntity.tileX, currentEntity.tileY, scene.lastTileX, scene.lastTileY));

        for (IntVector2 tile : affectedTiles) {
            GameData.gameUI.addHighlightedTile(tile.x, tile.y, HighlightTileType.AttackActionTarget);
        }

        return success();
    }

}
