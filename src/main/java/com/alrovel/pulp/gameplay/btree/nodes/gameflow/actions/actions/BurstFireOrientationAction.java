/*
 * Rotates the burst-fire pattern on a mouse scroll and redraws its preview. The shared burstFire
 * orientation steps through 0 to 3 and wraps around. Highlight layer 1 is cleared, and the tiles
 * for the new orientation are highlighted as attack targets, using the same query and inputs that
 * BurstFireAction fires with.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.actions;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.MouseScrollEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class BurstFireOrientationAction  extends Node {

    @Override
    public NodeStatus run(GameEvent evt) {

        // The event must be a MouseScrollEvent; any other type throws ClassCastException.
        MouseScrollEvent scrollEvent = (MouseScrollEvent) evt;
        // A negative amount steps forward, and any other amount, zero included, steps back. For
        // example, 3 with amount -1 becomes 4 and wraps to 0, and 0 with amount 1 becomes -1 and
        // wraps to 3.
        if (scrollEvent.amount < 0) {
            GameEventNodes.burstFire.orientation++;
            if (GameEventNodes.burstFire.orientation > 3) {
                GameEventNodes.burstFire.orientation = 0;
            }
        } else {
            GameEventNodes.burstFire.orientation--;
            if (GameEventNodes.burstFire.orientation < 0) {
                GameEventNodes.burstFire.orientation = 3;
            }
        }

        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity player = Queries.simulation.getCurrentUnit();

        int spread = player.getWeaponAttribute(Weapon.WeaponAttribute.TileSpread);

        Array<IntVector2> burstFireTiles = new Array<IntVector2>(Queries.entities.getBurstFireTilesAt(player, scene.lastTileX, scene.lastTileY, spread, GameEventNodes.burstFire.orientation));
        for (IntVector2 tile : burstFireTiles) {
            GameData.gameUI.addHighlightedTile(tile.x, tile.y, HighlightTileType.AttackActionTarget);
        }
        return success();
    }
}
