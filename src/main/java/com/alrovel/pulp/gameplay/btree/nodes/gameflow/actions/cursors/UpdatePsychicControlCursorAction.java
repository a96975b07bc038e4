/*
 * Updates the cursor and reticles while the current unit aims psychic control. The unit faces the
 * hovered tile, and the earlier tooltip and attack reticles are cleared. Allies then get the
 * investigate cursor and a plain tooltip, and visible enemies get the arrow plus reticles on their
 * allies. Enemies the unit cannot see get the blocked arrow. Every branch returns failure.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper.EntityTooltipAction;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdatePsychicControlCursorAction extends Node {
    @Override
    public NodeStatus run(GameEvent ev) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();
        // The object is read from the last hovered tile, like the entity. It only keeps the
        // empty-tile branch from running, so an object alone leaves the cursor unchanged.
        InteractiveGameObject object = Queries.simulation.getInteractiveGameObjectAtTile(scene.lastTileX, scene.lastTileY);

        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);

        scene.gameUI.hideTooltip();
        // Old reticles are removed first, so only targets for the current hover stay marked.
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.updateEnemyIndicators();

        if (hover == null && object == null) {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        } else {
            Weapon weapon = current.getWeapon();
            if (hover != null) {
                if (hover.party == current.party) {
                    Cursors.set(Cursors.ARROW_INVESTIGATE);
                    scene.gameUI.showEntityTooltip(current, hover, null, EntityTooltipAction.None);
                } else if (Queries.entities.canEntitySeeEntity(current, hover)) {
                    Cursors.set(Cursors.ARROW);
                    // Reticles mark the enemy's attackable allies within its weapon Range plus
                    // one, not the enemy itself; range 2 gives radius 3. No tooltip is shown for
                    // the enemy.
                    Array<Entity> targets = Queries.entities.getAttackableAlliesInCircle(hover, hover.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1);
                    for (Entity target : targets)
                        scene.gameUI.addEntityReticle(target, HighlightTileType.AttackReticle);

                    scene.gameUI.clearCoverInfo();
                }
                else {
                    Cursors.set(Cursors.ARROW_BLOCKED);
                }
            }
        }

        return failure();
    }
}
