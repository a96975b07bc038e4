/*
 * Previews a shotgun blast for the current unit by highlighting the tiles it would hit looking
 * toward the hovered tile. It turns the unit's idle pose the same way. Layer 1 is cleared first so
 * only the latest preview stays.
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

public class ShotgunBlastInfoAction extends Node {

    @Override
    public NodeStatus run(GameEvent event) {
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity current = Queries.simulation.getCurrentUnit();

        Array<IntVector2> tiles = new Array<IntVector2>(Queries.entities.getShotgunBlastTilesForEntityLookingAt(current, scene.lastTileX, scene.lastTileY));
        // The facing follows the hovered tile relative to the unit's own tile, not the blast
        // tiles.
        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);
        for(IntVector2 tile : tiles) {
            GameData.gameUI.addHighlightedTile(tile.x, tile.y, HighlightTileType.AttackActionTarget);
        }
        return success();
    }
}
