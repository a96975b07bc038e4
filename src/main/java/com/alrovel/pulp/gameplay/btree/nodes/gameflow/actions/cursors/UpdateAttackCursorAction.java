/*
 * Drives the cursor and the hover UI while the current unit is in attack mode. Each run turns the
 * unit's idle facing toward the hovered tile and clears the old attack reticles and tooltip. It
 * then picks a cursor, tooltip and reticle from what the tile holds: nothing, an ally, an enemy
 * that can be attacked directly or after a sidestep, an enemy that cannot be attacked, or an
 * explosive object that can be shot. Every path returns failure().
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.badlogic.gdx.math.IntVector2;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.attributes.ExplosiveAttribute;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowTextData;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateAttackCursorAction extends Node {
    @Override
    public NodeStatus run(GameEvent event) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();
        InteractiveGameObject object = Queries.simulation.getInteractiveGameObjectAtTile(scene.lastTileX, scene.lastTileY);
        // The facing runs from the current unit's tile to the last hovered tile, so `current` must
        // be non-null here because its tile fields are read.
        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);

        // Reticles are cleared on every run before any branch adds one, so only the target hovered
        // now carries a reticle and a previous target's reticle does not stay on screen.
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.hideTooltip();

        if( hover == null && object == null )
        {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        }else if(hover != null)
        {
            // Allies get the investigate cursor and a plain tooltip, with no reticle and no attack
            // check.
            if(hover.party == current.party){
                Cursors.set(Cursors.ARROW_INVESTIGATE);
                scene.gameUI.showEntityTooltip(current, hover, TooltipsHelper.EntityTooltipAction.None);
            }else if(Queries.entities.canEntityAttackEntity(current, hover))
            {
                // A direct attack also clears the cover info; the sidestep branch below leaves it
                // as it is.
                Cursors.set(Cursors.ARROW_ATTACK);
                scene.gameUI.showEntityTooltip(current, hover, TooltipsHelper.EntityTooltipAction.Attack);
                scene.gameUI.addEntityReticle(hover, HighlightTileType.AttackReticle);
                scene.gameUI.clearCoverInfo();
            } else if(Queries.entities.canSidestepAttackEntity(current, hover))
            {
                Cursors.set(Cursors.ARROW_ATTACK);
                // The sidestep tile's coordinates go into the tooltip, so the preview matches an
                // attack made from that tile rather than from the unit's own tile.
                IntVector2 sidestep = Queries.entities.getSidestepForTarget(current, hover);
                scene.gameUI.showEntityTooltip(current, hover, sidestep.x, sidestep.y, TooltipsHelper.EntityTooltipAction.SidestepAttack);
                scene.gameUI.addEntityReticle(hover, HighlightTileType.AttackReticle);
            } else
            {
                // Only the cursor changes here; the tooltip was already hidden above and the
                // context window keeps whatever it showed.
                Cursors.set(Cursors.ARROW_BLOCKED);
            }
        } else if(current.getWeapon() != null &&
                object.getContainer().containsAttribute(ExplosiveAttribute.class))
        {
            // This branch is reached only when `hover` is null, so `object` is non-null by the
            // first check. If the unit has no weapon or the object is not explosive, no branch
            // matches and the cursor keeps its previous shape.
            Cursors.set(Cursors.ARROW_ATTACK);
            int hitchance = Queries.simulation.getHitchanceForTileFromTile(
                    current, current.tileX, current.tileY, object.getTileCoordinates().x, object.getTileCoordinates().y);

            // The hit chance is stored in global text value slot 0 before the "Combat_HitChance"
            // context window is set.
            GameUITextProcessor.setGlobalValue(0, hitchance);
            scene.gameUI.setContextWindow(new ContextWindowTextData("Combat_HitChance"));
        }


        // A failure status is returned whichever branch ran.
        return failure();
    }
}
