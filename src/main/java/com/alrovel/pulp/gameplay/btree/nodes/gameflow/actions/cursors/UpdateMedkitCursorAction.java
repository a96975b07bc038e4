/*
 * Drives the cursor in medkit mode: the current unit turns to face the hovered tile, the tooltip
 * is hidden, and the cursor is chosen by whether the hovered unit is absent, in another party, or
 * a same-party unit the medkit can be used on. Only the last case shows a Heal tooltip.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateMedkitCursorAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();

        // `current` must be non-null, since its tile fields are read to compute the facing.
        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);

        scene.gameUI.hideTooltip();

        if( hover == null )
        {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        }else if(hover.party != current.party){
            Cursors.set(Cursors.ARROW_BLOCKED);
        }else if(Queries.entities.canEntityUseMedkitOn(current, hover) )
        {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.showEntityTooltip(current, hover, TooltipsHelper.EntityTooltipAction.Heal);
        }else{
            Cursors.set(Cursors.ARROW_BLOCKED);
        }

        // A failure status is returned on every path.
        return failure();
    }
}
