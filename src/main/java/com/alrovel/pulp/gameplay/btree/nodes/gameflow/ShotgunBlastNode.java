/*
 * Mode node for aiming a shotgun blast with the current unit. The constructor registers children
 * by event type. Key and UI button presses reach the action-mode questions and next turn. UI
 * button presses alone reach four SelectEntityQuestion children. Key presses alone reach next-unit
 * and previous-unit selection. Mouse presses reach select-at-mouse, exit and ShotgunBlastQuestion,
 * and mouse moves reach ShotgunBlastInfoQuestion. activate switches to the attack cursor, marks
 * the unit with a reticle, draws its weapon range and queues a weapon-based idle pose; deactivate
 * restores the arrow cursor, clears layers and the reticle, and queues the idle animation unless
 * the next node is GameEventNodes.inAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DoubleShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HunkerDownQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.LowProfileQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.ShotgunBlastInfoQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectNextUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectPreviousUnitQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;
import com.alrovel.pulp.graphics.resources.Cursors;

public class ShotgunBlastNode extends GameEventNode {

    /**
     * Three children share MouseDownEvent, registered in this order:
     * SelectEntityAtMouseQuestion(0), ExitThisModeQuestion, and last ShotgunBlastQuestion.
     */
    public ShotgunBlastNode() {

        // The three AttackModeQuestion children differ only in their two boolean flags. Each
        // action-mode question is registered for both KeyDownEvent and UIButtonDownEvent, so
        // keyboard and UI button input reach the same handlers.
        addChildToEventType(new AttackModeQuestion(true, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, true), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AmbushModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        // ShotgunBlastModeQuestion stays registered inside its own mode, so its input still has a
        // handler while this node is active.
        addChildToEventType(new ShotgunBlastModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new DoubleShotModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BurstFireModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BleedModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new EnergyLanceModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new ThrowGrenadeModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new MedkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new RepairkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new SprintModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new HunkerDownQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new LowProfileQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        // SelectEntityQuestion is registered four times, with arguments 0 to 3. Each instance
        // listens only to UIButtonDownEvent and never to key presses.
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);
        // Next-unit and previous-unit selection listen only to KeyDownEvent.
        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // Mouse moves reach only ShotgunBlastInfoQuestion, and ShotgunBlastQuestion is the last
        // child added for mouse presses.
        addChildToEventType(new ShotgunBlastInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new ShotgunBlastQuestion(), MouseDownEvent.class);

    }

    @Override
    public void activate(GameEventNode previousNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        scene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);

        // The cursor switches to ARROW_ATTACK for the whole mode and goes back to ARROW only in
        // deactivate. An activate that is never followed by deactivate leaves the attack cursor
        // showing.
        Cursors.set(Cursors.ARROW_ATTACK);

        Entity unit = Queries.simulation.getCurrentUnit();
        Weapon weapon = unit.getWeapon();


        // The range ring is sized from the unit's current weapon through addWeaponRangeHighlight,
        // not from a fixed radius.
        scene.gameUI.addWeaponRangeHighlight(unit, weapon, false);

        // The idle pose follows the weapon type: Pistol gives PistolIdle, and every other type
        // gives RifleIdle.
        Queries.getTacticalSimulation().enqueueCommand(
                new SyncAnimationCommand(unit, weapon.weaponType == Weapon.WeaponType.Pistol
                        ? UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));

    }

    @Override
    public void deactivate(GameEventNode nextNode) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // This restores the plain ARROW cursor that activate replaced.
        Cursors.set(Cursors.ARROW);

        // Both tile layers are cleared, even though activate adds only the weapon range highlight.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        // A switch to GameEventNodes.inAction skips the idle command, so the shot's own animation
        // is not overridden. Every other next node gets the idle command built by
        // Queries.animations.
        if (nextNode != GameEventNodes.inAction) {
            Entity unit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(unit));
        }

        // This removes the UnitReticle that activate placed on the current unit.
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
    }
}
