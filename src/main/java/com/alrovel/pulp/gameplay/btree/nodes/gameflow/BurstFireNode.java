/*
 * Runs the burst-fire targeting mode for the current unit in the tactical game flow. The
 * constructor attaches question children to input event types, and activate and deactivate set up
 * and tear down what the player sees while the mode is active. Key presses and UI buttons switch
 * to other modes, select units or end the turn. Mouse movement, scrolling and clicks reach the
 * burst fire info, orientation and firing questions. On entry the unit gets a reticle, a
 * weapon-range highlight and an idle pose that matches its weapon. On exit the highlight layers
 * and the reticle are cleared, and an idle animation is queued unless the next node is inAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireOrientationQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DoubleShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HunkerDownQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.LowProfileQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.BurstFireInfoQuestion;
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
import com.alrovel.pulp.gameplay.events.MouseScrollEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class BurstFireNode extends GameEventNode{
    /**
     * Public and starting at 0. Nothing in this class reads or changes it, and activate and
     * deactivate leave it alone, so any value other code sets survives leaving and re-entering the
     * mode.
     */
    public int orientation = 0;

    /**
     * Several children share one event type: MouseDownEvent alone is attached to the
     * select-at-mouse, exit and burst fire questions, in that order.
     */
    public BurstFireNode() {
        // The three AttackModeQuestion instances differ only in their two boolean constructor
        // flags, and each is attached separately to both key and UI button events.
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

        // Slot index 0 is passed to both the mouse selector and the first slot button, and slots 0
        // to 3 map to the four slot buttons noted on each line.
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);//slot 1 selection
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);//slot 2 selection
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);//slot 3 selection
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);//slot 4 selection

        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);

        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);

        // Move, scroll and click each go to a separate burst fire question, and scroll has no
        // other listener in this node.
        addChildToEventType(new BurstFireInfoQuestion(), MouseMoveEvent.class);
        addChildToEventType(new BurstFireOrientationQuestion(), MouseScrollEvent.class);
        addChildToEventType(new BurstFireQuestion(), MouseDownEvent.class);
    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        scene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        Weapon weapon = null;

        // getWeapon must return a non-null weapon here, because weaponType is read from it below
        // without a check.
        weapon = currentUnit.getWeapon();


        // Any weapon type other than Pistol, not only rifles, gets RifleIdle; for example, a unit
        // holding a pistol is queued PistolIdle. The command goes onto the simulation queue.
        Queries.getTacticalSimulation().enqueueCommand(
                new SyncAnimationCommand(currentUnit,
                weapon.weaponType == Weapon.WeaponType.Pistol ?
                        UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));
        scene.gameUI.addWeaponRangeHighlight(currentUnit, weapon, false);
    }

    @Override
    public void deactivate(GameEventNode next) {

        // Both tile highlight layers, 0 and 1, are wiped through GameData.gameUI before the
        // animation and reticle steps.
        GameData.gameUI.clearHighlightedTilesLayer(0);
        GameData.gameUI.clearHighlightedTilesLayer(1);

        // Only a switch to inAction skips the idle command. Every other next node gets the current
        // unit's idle animation queued.
        if (next != GameEventNodes.inAction) {
            Entity currentUnit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(
                    Queries.animations.getIdleAnimationCommand(currentUnit));
        }

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        // Only UnitReticle reticles are removed, which matches the one reticle type that activate
        // adds.
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
    }
}
