/*
 * Runs the targeting state for the quantum leech. It reuses the misc-attack cursor question,
 * configured with the QuantumLeech tooltip action, for mouse moves and key presses or releases. A
 * mouse press goes to the target question. Activation marks the current unit and highlights every
 * entity attackable with its current weapon. It also draws that weapon's range and queues a pistol
 * or rifle idle pose. Deactivation restores the idle animation unless the next node is the
 * in-action node, and then clears all overlays.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.QuantumLeechTargetQuestion;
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

public class QuantumLeechNode extends GameEventNode {

    public QuantumLeechNode() {
        // The QuantumLeech tooltip action tells the shared misc-attack cursor question which
        // tooltip action to use in this mode.
        addChildToEventType(new UpdateMiscAttackModeCursorQuestion(TooltipsHelper.EntityTooltipAction.QuantumLeech, null), MouseMoveEvent.class, KeyDownEvent.class, KeyUpEvent.class);
        addDefault();

        addChildToEventType(new QuantumLeechTargetQuestion(), MouseDownEvent.class);

        addFlowQuestions();
    }

    @Override
    public void activate(GameEventNode previousNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity executor = Queries.simulation.getCurrentUnit();
        scene.gameUI.addEntityReticle(executor, HighlightTileType.UnitReticle);
        // Targets come from the ordinary attackable-targets query with the executor's weapon. The
        // highlighted set is therefore exactly what that query returns for the equipped weapon.
        Array<Entity> targets = Queries.entities.getAttackableTargets(executor, executor.getWeapon());
        for (Entity e : targets) {
            scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, e);
        }

        //range display
        Weapon weapon = executor.getWeapon();
        // The same weapon drives the target query, this range highlight and the idle pose queued
        // below. Only WeaponType.Pistol selects PistolIdle; every other weapon type falls through
        // to RifleIdle.
        scene.gameUI.addWeaponRangeHighlight(executor, weapon, false);

        //idle pose matching the executor's weapon
        Queries.getTacticalSimulation().enqueueCommand(
               new SyncAnimationCommand(executor,
                       weapon.weaponType == Weapon.WeaponType.Pistol ?
                        UnitAnimationName.PistolIdle
                        :
                        UnitAnimationName.RifleIdle)
        );
    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        //todo: do a drop weapon if the next node is not for quantum
        if(nextNode != GameEventNodes.inAction) {
            Entity executor = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(executor));
        }

        // Cleanup follows the same order as in PsychicControlNode: both tile layers, entity
        // highlights, unit and attack reticles, tooltip, then hit chances.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.hideTooltip();
        scene.gameUI.clearEntityHitchances();
    }
}
