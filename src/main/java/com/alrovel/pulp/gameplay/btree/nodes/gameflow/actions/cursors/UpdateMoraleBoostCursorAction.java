/*
 * Updates the cursor and tooltip while a unit picks a morale-boost target. After the unit faces
 * the hovered tile, any ally there gets the arrow and a morale-boost tooltip, with no further
 * eligibility query. Enemies get the blocked arrow. Every branch returns failure.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper.EntityTooltipAction;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateMoraleBoostCursorAction extends Node {
    @Override
    public NodeStatus run(GameEvent ev) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();

        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);

        // The old tooltip is hidden first, so only the ally branch ends with one showing.
        scene.gameUI.hideTooltip();

        // An empty tile restores the plain arrow and clears the context window.
        if (hover == null) {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        } else if (hover.party != current.party) {
            Cursors.set(Cursors.ARROW_BLOCKED);
        } else {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.showEntityTooltip(current, hover, null, EntityTooltipAction.MoraleBoost);
        }

        return failure();
    }
}
