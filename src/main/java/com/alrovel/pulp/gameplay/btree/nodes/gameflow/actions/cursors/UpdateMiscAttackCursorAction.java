/*
 * Drives the cursor, tooltip and attack reticles while the current unit aims one of several attack
 * abilities, chosen by the tooltip action passed in. Each update turns the unit toward the hovered
 * tile and wipes the old tooltip and reticles. It then picks one case: empty tile, ally to
 * inspect, enemy attackable directly, enemy attackable after a sidestep, or blocked. The weapon
 * comes from getWeapon and extra targeting rules from additionalChecks, both keyed on the action.
 * Every path returns failure.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.cursors;

import static com.alrovel.pulp.controls.Controls.Action.AlternateView;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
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

public class UpdateMiscAttackCursorAction extends Node {
    /**
     * The ability shown in the direct-attack tooltip. It also selects the weapon, the headshot
     * filter and the psychic-control reticle rule.
     */
    EntityTooltipAction action;
    /**
     * The tooltip used when the target can only be hit after a sidestep. Null turns the sidestep
     * case off.
     */
    EntityTooltipAction sidestepAction;

    public UpdateMiscAttackCursorAction(EntityTooltipAction action, EntityTooltipAction sidestepAction) {
        this.action = action;
        this.sidestepAction = sidestepAction;
    }

    @Override
    public NodeStatus run(GameEvent ev) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity hover = Queries.simulation.getEntityAtCurrentTile(scene);
        Entity current = Queries.simulation.getCurrentUnit();
        // The object only matters for the empty-tile test. With an object but no entity, no branch
        // sets the cursor, so it stays as it was.
        InteractiveGameObject object = Queries.simulation.getInteractiveGameObjectAtTile(scene.lastTileX, scene.lastTileY);

        int newOrientation = Queries.tiles.getTileDirection(current.tileX, current.tileY, scene.lastTileX, scene.lastTileY);
        Queries.animations.changeIdleDirection(current, newOrientation);

        scene.gameUI.hideTooltip();
        // Reticles are cleared on every update, so marks drawn for a previously hovered target do
        // not stay on screen.
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.updateEnemyIndicators();

        if (hover == null && object == null) {
            Cursors.set(Cursors.ARROW);
            scene.gameUI.clearContextWindow();
        } else {
            Weapon weapon = getWeapon(current);

            if (hover != null) {
                if (hover.party == current.party) {
                    Cursors.set(Cursors.ARROW_INVESTIGATE);
                    scene.gameUI.showEntityTooltip(current, hover, null, EntityTooltipAction.None);
                } else {

                    // This is computed once and shared by both attack branches, so a failed
                    // headshot check also rules out the sidestep case.
                    boolean additionalCondition = additionalChecks(current, hover);
                    if (additionalCondition && Queries.entities.canEntityAttackEntity(current, hover, weapon)) {
                        Cursors.set(Cursors.ARROW_ATTACK);
                        // Holding the AlternateView control swaps in the expanded form of the
                        // tooltip.
                        if (Controls.isKeyPressedForAction(AlternateView))
                            scene.gameUI.showEntityTooltip(current, hover, weapon, action.getExpanded());
                        else
                            scene.gameUI.showEntityTooltip(current, hover, weapon, action);

                        // For psychic control, reticles go on the target's attackable allies
                        // rather than on the target. The search circle is the target's weapon
                        // Range plus one, so range 4 gives radius 5.
                        if (action == EntityTooltipAction.PsychicControl) {
                            Array<Entity> targets = Queries.entities.getAttackableAlliesInCircle(hover, hover.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1);
                            for (Entity target : targets)
                                scene.gameUI.addEntityReticle(target, HighlightTileType.AttackReticle);
                        } else
                            scene.gameUI.addEntityReticle(hover, HighlightTileType.AttackReticle);

                        scene.gameUI.clearCoverInfo();
                    } else if (additionalCondition && sidestepAction != null && Queries.entities.canSidestepAttackEntity(current, hover, weapon)) {
                        Cursors.set(Cursors.ARROW_ATTACK);
                        // The sidestep tile is passed to the tooltip so it describes the attack
                        // from that position. Unlike the direct branch, this branch leaves the
                        // cover info in place.
                        IntVector2 sidestep = Queries.entities.getSidestepForTarget(current, hover);
                        if (Controls.isKeyPressedForAction(AlternateView))
                            scene.gameUI.showEntityTooltip(current, hover, weapon, sidestep.x, sidestep.y, sidestepAction.getExpanded());
                        else
                            scene.gameUI.showEntityTooltip(current, hover, weapon, sidestep.x, sidestep.y, sidestepAction);

                        if (action == EntityTooltipAction.PsychicControl) {
                            Array<Entity> targets = Queries.entities.getAttackableAlliesInCircle(hover, hover.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1);
                            for (Entity target : targets)
                                scene.gameUI.addEntityReticle(target, HighlightTileType.AttackReticle);
                        } else
                            scene.gameUI.addEntityReticle(hover, HighlightTileType.AttackReticle);
                    } else {
                        Cursors.set(Cursors.ARROW_BLOCKED);
                    }
                }
            }
        }

        return failure();
    }

    /**
     * Returns false only for Headshot, when the hovered entity is not in the headshot target list
     * for the unit's equipped weapon. contains with identity true compares references, not equals.
     * Every other action passes.
     */
    boolean additionalChecks(Entity current, Entity hover) {
        if (action == EntityTooltipAction.Headshot) {
            Array<Entity> targets = Queries.entities.getHeadshotableTargets(current, current.getWeapon());
            if (!targets.contains(hover, true))
                return false;
        }

        return true;
    }

    /**
     * Sucker punch always uses the shared fist weapon, whatever the unit holds; every other action
     * uses the equipped weapon.
     */
    Weapon getWeapon(Entity current) {
        if (action == EntityTooltipAction.SuckerPunch)
            return PulpHero.weapons.getTheFist();
        else
            return current.getWeapon();
    }
}
