/*
 * Puts the current unit into crippling-shot aiming by registering event-specific questions: mouse
 * moves and key presses update the attack cursor, and a mouse press goes to target selection. On
 * activation it marks the unit with a reticle, highlights every target its current weapon can
 * attack, shows that weapon's range and queues a matching idle animation. On deactivation it
 * restores the normal idle animation unless control passes to the in-action node, then clears all
 * aiming UI.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.CripplingShotTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateMiscAttackModeCursorQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.KeyUpEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;

public class CripplingShotNode extends GameEventNode {

    public CripplingShotNode() {
        this.addChildToEventType(new UpdateMiscAttackModeCursorQuestion(TooltipsHelper.EntityTooltipAction.CripplingShot, null), MouseMoveEvent.class, KeyDownEvent.class, KeyUpEvent.class);
        this.addDefault();

        addChildToEventType(new CripplingShotTargetQuestion(), MouseDownEvent.class);

        addFlowQuestions();
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();

        // The reticle uses the UnitReticle type, which deactivate later clears by that same type.
        scene.gameUI.addEntityReticle(currentUnit, HighlightTileType.UnitReticle);

        // Targets come from the unit's currently equipped weapon, the same weapon whose range is
        // highlighted below.
        Array<Entity> targets = Queries.entities.getAttackableTargets(currentUnit, currentUnit.getWeapon());
        for (Entity target : targets) {
            scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, target);
        }

        Weapon weapon = currentUnit.getWeapon();
        scene.gameUI.addWeaponRangeHighlight(currentUnit, weapon, false);
        // Only a Pistol selects PistolIdle; every other weapon type falls back to RifleIdle.
        Queries.getTacticalSimulation().enqueueCommand(new SyncAnimationCommand(currentUnit,
                weapon.weaponType == Weapon.WeaponType.Pistol ? UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));
    }

    @Override
    public void deactivate(GameEventNode next) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // When the shot proceeds to the in-action node, the pose set in activate is kept; any
        // other transition, such as cancelling, queues the unit's ordinary idle animation.
        if(next != GameEventNodes.inAction) {
            Entity currentUnit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(currentUnit));
        }

        // This also removes attack reticles, the tooltip and hit chances, which activate does not
        // add itself, so the UI is reset whatever was shown while this node was active.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.hideTooltip();
        scene.gameUI.clearEntityHitchances();
    }
}
