/*
 * Updates the turn-based cursor and the hover overlays, but only on a human player's turn. It
 * checks, in order: the pointer over the UI, a hovered entity, an adjacent object with an active
 * interactable, an event node other than a normal or sprint move, and finally plain movement. The
 * tile highlight layers 0 and 3 are costly to redraw each run, so the mode drawn last is kept in a
 * field. Each run starts a new mode as WalkArea and the entity branch may change it. The closing
 * block redraws the walk range only when the mode has returned to WalkArea. Every path returns
 * failure().
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.NormalSelectedNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.SprintNode;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.conditions.ConfirmMoveCondition;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.move.MoveToQuestion;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.logic.Ambush;
import com.alrovel.pulp.gameplay.logic.Player;
import com.alrovel.pulp.gameplay.objects.Armor;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.context.ContextWindowTextData;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.resources.Cursors;

public class UpdateTBCursorAction extends Node {

    /**
     * Which range the highlight layers 0 and 3 currently show: the current unit's walk range, a
     * hovered unit's attack or walk range, or a hovered unit's ambush.
     */
    private enum CurrentHighlightMode
    {
        WalkArea,
        AttackArea,
        EnemyWalkArea,
        Ambush
    }

    /**
     * Kept across runs of this node instance; it is compared with the mode computed in each run to
     * decide whether to redraw.
     */
    private CurrentHighlightMode currentHighlightMode = CurrentHighlightMode.WalkArea;
    /**
     * Only Sprint is checked, and it adds a walk bonus in the movement branch.
     */
    private MoveToQuestion.MoveToMode mode;

    public UpdateTBCursorAction(MoveToQuestion.MoveToMode mode) {
        this.mode = mode;
    }

    @Override
    public NodeStatus run(GameEvent event) {
        // On turns that are not human, nothing is cleared or redrawn and the highlight mode stays
        // as it was.
        if(Queries.simulation.getCurrentTurn().getOwner().playerType != Player.PlayerType.Human) return failure();

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        InteractiveGameObject<?> object = Queries.simulation.getInteractiveGameObjectAt(scene.lastPointerX, scene.lastPointerY);
        Entity current = Queries.simulation.getCurrentUnit();
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);

        scene.gameUI.hideTooltip();
        // Every branch except the entity branch keeps this WalkArea value, so leaving an entity
        // brings back the current unit's walk range at the end of the run.
        CurrentHighlightMode newHighlightMode = CurrentHighlightMode.WalkArea;

        if(Queries.graphics.isMouseOverUI())
        {
            Cursors.set(Cursors.ARROW);
            // Over the UI the cover info and the path are cleared, but the highlight layers are
            // left until the mode check at the end.
            scene.gameUI.clearCoverCircleStrips();
            scene.gameUI.clearCoverInfo();
            scene.gameUI.clearPath();
        }else if((hover != null))
        {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
            scene.gameUI.clearCoverInfo();
            scene.gameUI.clearEntityHighlights();
            // All ambushes are hidden first, so at most the hovered unit's ambush is visible when
            // rebuildAmbushTiles runs.
            scene.gameUI.hideAllAmbushes();

            // Only a living holder shows its ambush. The range layers are cleared, and marking the
            // mode as Ambush makes the range checks below redraw even if the mode field already
            // matches.
            if(hover.state == Entity.EntityState.Alive && Queries.simulation.doesEntityHoldAmbush(hover))
            {
                Ambush ambush = Queries.simulation.getAmbushHeldBy(hover);
                ambush.visible = true;

                scene.gameUI.clearHighlightedTilesLayer(0);
                scene.gameUI.clearHighlightedTilesLayer(3);
                newHighlightMode = CurrentHighlightMode.Ambush;
            }

            // Dead units keep the plain arrow and get no tooltip; KO units still pass this check.
            if( hover.state != Entity.EntityState.Dead) {
                Cursors.set(Cursors.ARROW_INVESTIGATE);

                // Units with a nonzero type get range highlights only when the current party can
                // see them. A type 0 unit falls through to the branch below, and a hidden unit
                // gets nothing more.
                if (hover.type != 0 && Queries.simulation.canCurrentPartySeeEntity(hover, false)) {
                    scene.gameUI.addCoverInfoAtTile(hover.tileX, hover.tileY);
                    scene.gameUI.showEntityTooltip(current, hover, TooltipsHelper.EntityTooltipAction.None);

                    // Holding the AlternateView key shows the hovered unit's walk range instead of
                    // its attack range.
                    if(Controls.isKeyPressedForAction(Controls.Action.AlternateView)){
                        // Layers are redrawn when entering the mode or after the ambush branch cleared them.
                        if(currentHighlightMode != CurrentHighlightMode.EnemyWalkArea || newHighlightMode == CurrentHighlightMode.Ambush){
                            scene.gameUI.clearHighlightedTilesLayer(0);
                            scene.gameUI.clearHighlightedTilesLayer(3);
                            scene.gameUI.addWalkRangeHighlight(hover, 0, true);
                        }
                        newHighlightMode = CurrentHighlightMode.EnemyWalkArea;

                    }else{
                        // A weapon's range comes before a grenade's throw distance. With neither,
                        // the layers stay cleared while the mode still becomes AttackArea.
                        if(currentHighlightMode != CurrentHighlightMode.AttackArea || newHighlightMode == CurrentHighlightMode.Ambush){
                            scene.gameUI.clearHighlightedTilesLayer(0);
                            scene.gameUI.clearHighlightedTilesLayer(3);
                            if(hover.getWeapon() != null)
                            {
                                scene.gameUI.addWeaponRangeHighlight(hover, hover.getWeapon(), false);
                            }else if(hover.getActiveGrenade() != null)
                            {
                                scene.gameUI.addGenericRangeHighlight(hover, hover.getActiveGrenade().getItemAttribute(Grenade.GrenadeAttribute.ThrowDistance), true);
                            }
                        }
                        newHighlightMode = CurrentHighlightMode.AttackArea;

                    }
                    // The EnemyTarget highlight is added after the range layers for every visible
                    // unit with a nonzero type, whichever view was chosen.
                    scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget,hover);
                } else if( hover.type == 0) {
                    scene.gameUI.addCoverInfoAtTile(hover.tileX, hover.tileY);
                    if( hover.state == Entity.EntityState.KO)
                    {
                        scene.gameUI.showEntityTooltip(current, hover, TooltipsHelper.EntityTooltipAction.ReviveInfo);
                    }else{
                        scene.gameUI.showEntityTooltip(current, hover, TooltipsHelper.EntityTooltipAction.None);
                    }
                }
            }
            // Rebuilt after the ambush visibility may have changed, so that only the ambush shown
            // now is drawn.
            scene.gameUI.rebuildAmbushTiles();

        } else if(object != null && object.getTileCoordinates() != null && current != null
                && Queries.tiles.getTileDistance(object.getTileCoordinates().x, object.getTileCoordinates().y, current.tileX, current.tileY) == 1
                && Queries.simulation.objectContainsActiveInteractable(object) )
        {
            // The object must sit exactly one tile from the current unit, measured by
            // getTileDistance.
            Cursors.set(Cursors.ARROW_INVESTIGATE);
            scene.gameUI.setContextWindow(new ContextWindowTextData("cursor.interact"));
        } else if(!(scene.simulation.getGameEventNode() instanceof NormalSelectedNode)
                && !(scene.simulation.getGameEventNode() instanceof SprintNode)){
            // Outside the normal and sprint move nodes, the cursor is reset and the hover overlays
            // are cleared without any walk check.
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearCoverInfo();
            scene.gameUI.clearContextWindow();
            scene.gameUI.hideAllAmbushes();
            scene.gameUI.rebuildAmbushTiles();
            scene.gameUI.clearEntityHighlights();
            scene.gameUI.hideTooltip();
        } else {
            // Any ambush shown by an earlier hover is hidden and its tiles are rebuilt before the
            // move cursor is chosen.
            scene.gameUI.hideAllAmbushes();
            scene.gameUI.rebuildAmbushTiles();
            // With zero move points left the cursor is a plain arrow and no walk check runs. A
            // null `current` skips this test and reaches the blocked cursor below.
            if(current != null && current.getAttribute(Entity.EntityAttribute.CurrentMovePoints) == 0){
                Cursors.set(Cursors.ARROW);
            } else {
                int tileBonus = 0;
                // In Sprint mode the Light armor skill's effect amount becomes the tile bonus for
                // the walk check; otherwise the bonus is 0.
                if( mode == MoveToQuestion.MoveToMode.Sprint)
                {
                    tileBonus = PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Light);
                }

                if(current != null && Queries.entities.canEntityWalkTo(current, scene.lastTileX, scene.lastTileY, tileBonus))
                {
                    // The cursor changes from move to move-confirm once ConfirmMoveCondition
                    // reports a confirmed move.
                    if (ConfirmMoveCondition.isConfirmed()) {
                        Cursors.set(Cursors.ARROW_MOVE_CONFIRM);
                    } else {
                        Cursors.set(Cursors.ARROW_MOVE);
                    }
                }else{
                    Cursors.set(Cursors.ARROW_BLOCKED);
                    scene.gameUI.clearCoverInfo();
                    scene.gameUI.clearContextWindow();
                }
            }
        }


        // For example, after hovering an enemy the field holds AttackArea. The next run over an
        // empty tile computes WalkArea, so the layers are cleared and the walk range is drawn
        // once, and later runs over empty tiles skip this block. Changes to the other modes only
        // update the field here, because their branches already drew.
        if( newHighlightMode != currentHighlightMode)
        {
            currentHighlightMode = newHighlightMode;
            if( newHighlightMode == CurrentHighlightMode.WalkArea )
            {
                scene.gameUI.clearHighlightedTilesLayer(0);
                scene.gameUI.clearHighlightedTilesLayer(3);
                // If the unit cannot move or cannot act, the layers stay empty.
                if(current != null && Queries.entities.canEntityDoMove(current) && Queries.entities.canEntityDoAnyAction(current))
                {
                    // The sprint bonus here depends on the active event node being a SprintNode,
                    // not on the `mode` given to the constructor.
                    if(Queries.getTacticalSimulation().getGameEventNode() instanceof SprintNode)
                    {
                        scene.gameUI.addWalkRangeHighlight(current, PulpHero.armorSkillBalancing.getEffectAmountForSkill(Armor.ArmorType.Light));
                    }else
                    {
                        scene.gameUI.addWalkRangeHighlight(current, 0);
                    }
                }
            }
        }
        // A failure status is returned after every branch.
        return failure();
    }
}
