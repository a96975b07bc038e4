/*
 * Runs the double-shot targeting mode for the current unit. The constructor attaches question and
 * action children to input event types, and activate and deactivate build and tear down the
 * targeting display. On entry every attackable entity and every explosive object within weapon
 * range is highlighted as an enemy target, and the unit gets a reticle, a range highlight and a
 * queued pistol or rifle idle pose. The two-slot doubleShotTargets array is node state that both
 * methods clear, so each visit starts with no target chosen. On exit the mouse text, tooltip,
 * highlights, context window and three reticle types are cleared.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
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
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SelectDoubleShotTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateAttackModeCursorQuestion;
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
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class DoubleShotNode extends GameEventNode {

    /**
     * Fixed at two slots, each either null or a coordinate. Nothing in this class writes a
     * coordinate into it, but it is public, so other code can.
     */
    public IntVector2[] doubleShotTargets = new IntVector2[2]; //coordinates

    /**
     * MouseMoveEvent has two listeners: the cursor updater attached first and the mouse text reset
     * attached last, with every other child attached in between.
     */
    public DoubleShotNode() {
        addChildToEventType(new UpdateAttackModeCursorQuestion(), MouseMoveEvent.class); //place cursor in correct spot
        // The three AttackModeQuestion instances differ only in their two boolean flags, and each
        // listens to both key and UI button events.
        addChildToEventType(new AttackModeQuestion(true, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, true), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AmbushModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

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

        // Slot index 0 serves both the mouse selector and the first slot button, and indices 0 to
        // 3 match the four slot buttons.
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);//slot 1 selection
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);//slot 2 selection
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);//slot 3 selection
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);//slot 4 selection

        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);

        // Target selection is attached ahead of the exit question. Both listen only to
        // MouseDownEvent, together with the select-at-mouse question above.
        addChildToEventType(new SelectDoubleShotTargetQuestion(), MouseDownEvent.class);
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // deactivate also nulls GameData.mouseText directly, so the mouse text is cleared on exit
        // even without a final mouse move.
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class); //resets the mouse text
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        scene.gameUI.addEntityReticle(currentUnit, HighlightTileType.UnitReticle);
        // Targets depend on the unit's current weapon. Each returned entity gets an EnemyTarget
        // highlight, which clearEntityHighlights in deactivate removes.
        for (Entity e : Queries.entities.getAttackableTargets(currentUnit, currentUnit.getWeapon())) {
            scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, e);
        }

        // The weapon must be non-null, because its Range attribute and weaponType are read below
        // without a check.
        Weapon weapon = currentUnit.getWeapon();

        //add all attackable explosive objects as well
        Array<InteractiveGameObject> explosiveTargets = Queries.simulation.getExplosiveObjectsWithinRadius(
                currentUnit.tileX, currentUnit.tileY, currentUnit.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon));

        // The search radius is the weapon's Range attribute as computed for this unit, centred on
        // its tile. For example, a range of 8 from tile (3,4) finds explosives within 8 of (3,4).
        // Each one is highlighted like an enemy, and clearObjectHighlights removes these
        // highlights on exit.
        for (InteractiveGameObject explosive : explosiveTargets) {
            scene.gameUI.addInteractiveObjectHighlight(HighlightObjectsType.EnemyTarget, explosive);
        }

        scene.gameUI.addWeaponRangeHighlight(currentUnit, weapon, false);

        // Any non-Pistol weapon, not only rifles, queues RifleIdle. The command goes onto the
        // simulation queue rather than being applied here.
        Queries.getTacticalSimulation().enqueueCommand(
                new SyncAnimationCommand(currentUnit,
                        weapon.weaponType == Weapon.WeaponType.Pistol ?
                                UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));

        //set the double shot targets to null
        for (int i = 0; i < doubleShotTargets.length; i++) {
            // Clearing here as well as in deactivate means each fresh activation starts with both
            // slots null, whatever was picked before.
            doubleShotTargets[i] = null;
        }
    }

    @Override
    public void deactivate(GameEventNode next) {

        // Mouse text is dropped first, directly on GameData, and the tooltip is hidden below, so
        // no hover info stays after the mode ends.
        GameData.mouseText = null;

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // Layer 1 is cleared before layer 0, and both go through scene.gameUI rather than
        // GameData.gameUI.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);

        scene.gameUI.hideTooltip();
        // These two calls remove the enemy and explosive target highlights that activate added.
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearObjectHighlights();
        scene.gameUI.clearContextWindow();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);

        // activate adds only UnitReticle, but Attack and DoubleShot reticles are cleared as well,
        // so no reticle of either type remains after leaving.
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.clearEntityReticles(HighlightTileType.DoubleShotReticle);


        // Only a switch to inAction skips the idle command. Every other next node gets the current
        // unit's idle animation queued.
        if (next != GameEventNodes.inAction) {
            Entity currentUnit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(
                    Queries.animations.getIdleAnimationCommand(currentUnit));
        }

        //set the double shot targets to null
        for (int i = 0; i < doubleShotTargets.length; i++) {
            doubleShotTargets[i] = null;
        }
    }
}
