/*
 * Previews a burst-fire attack for the current unit by highlighting the tiles it would hit around
 * the hovered tile. It then turns the unit's idle pose toward that tile. Layer 1 is cleared first,
 * so each hover replaces the earlier preview.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class BurstFireInfoAction extends Node {


    @Override
    public NodeStatus run(GameEvent event) {
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity current = Queries.simulation.getCurrentUnit();
        // The burst pattern depends on the hovered tile, the weapon's TileSpread attribute and the
        // orientation currently held by the shared burstFire node. A change to any of these
        // changes the highlighted set.
        Array<IntVector2> tiles = new Array<IntVector2>(Queries.entities.getBurstFireTilesAt(current, scene.lastTileX, scene.lastTileY, current.getWeaponAttribute(Weapon.WeaponAttribute.TileSpread), GameEventNodes.burstFire.orientation));
        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);
        for(IntVector2 tile : tiles) {
            GameData.gameUI.addHighlightedTile(tile.x, tile.y, HighlightTileType.AttackActionTarget);
        }
        return success();
    }
}
