/*
 * Previews a grenade throw for the current unit. It clears layer 1, redraws the throw range from
 * the grenade's ThrowDistance and marks the impact area at the hovered tile.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;

public class ThrowGrenadeInfoAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity current = Queries.simulation.getCurrentUnit();
        // Clearing first keeps only the latest impact preview on layer 1.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.addGenericRangeHighlight(current, current.getGrenadeAttribute(Grenade.GrenadeAttribute.ThrowDistance), true);
        // The impact highlight is drawn after the range, so it is centred on the last hovered
        // tile.
        scene.gameUI.addGrenadeImpactHighlight(current, scene.lastTileX, scene.lastTileY);

        return success();
    }
}
