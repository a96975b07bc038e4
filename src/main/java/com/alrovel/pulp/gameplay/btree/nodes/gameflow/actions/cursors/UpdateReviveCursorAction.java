/*
 * Updates the cursor and tooltip while a unit picks a revive target. The current unit turns toward
 * the hovered tile. An ally that canEntityUseReviveOn accepts then gets the arrow and a revive
 * tooltip. Every branch returns failure.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper.EntityTooltipAction;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateReviveCursorAction extends Node {

    @Override
    public NodeStatus run(GameEvent ev) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();

        // The unit turns on every call, before any target check, so it faces even empty or blocked
        // tiles.
        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);

        // The previous tooltip is hidden, so only a revivable ally ends with one on screen.
        scene.gameUI.hideTooltip();

        // An empty tile restores the plain arrow and clears the context window. Enemies, and
        // allies that cannot be revived, get the blocked arrow.
        if (hover == null) {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        } else if (hover.party != current.party) {
            Cursors.set(Cursors.ARROW_BLOCKED);
        } else if (Queries.entities.canEntityUseReviveOn(current, hover)) {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.showEntityTooltip(current, hover, null, EntityTooltipAction.Revive);
        } else {
            Cursors.set(Cursors.ARROW_BLOCKED);
        }

        return failure();
    }
}
