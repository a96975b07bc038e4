/*
 * Updates the cursor and tooltip while a unit aims a healing shot. The current unit faces the
 * hovered tile. Only an ally within reach of the current unit's weapon gets the arrow and a
 * healing-shot tooltip; enemies and out-of-reach allies get the blocked arrow. Every branch
 * returns failure.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper.EntityTooltipAction;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateHealingShotCursorAction extends Node {
    @Override
    public NodeStatus run(GameEvent ev) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();

        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);

        // Any tooltip left from the last update is hidden, so a tooltip shows only for a reachable
        // ally.
        scene.gameUI.hideTooltip();

        // An empty tile restores the plain arrow and clears the context window.
        if (hover == null) {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        } else if (hover.party != current.party) {
            Cursors.set(Cursors.ARROW_BLOCKED);
        } else if (Queries.entities.canTileAttackTile(current.tileX, current.tileY, hover.tileX, hover.tileY, current.getWeaponAttribute(Weapon.WeaponAttribute.Range))) {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.showEntityTooltip(current, hover, null, EntityTooltipAction.HealingShot);
        } else {
            Cursors.set(Cursors.ARROW_BLOCKED);
        }

        return failure();
    }
}
