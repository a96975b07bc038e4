/*
 * Sets up the input mode for placing an ambush with the current unit. The constructor binds
 * question nodes to the event types they answer: mode switches, unit selection, turn ending, an
 * info display and the ambush placement itself. activate draws the unit reticle, weapon range and
 * attack cursor and syncs the unit to a weapon idle pose. deactivate tears that display down,
 * refreshes the ambush overlay and restores the unit's idle animation only if it did not end up
 * holding an ambush. Both methods receive the neighbouring node but do not use it.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushQuestion;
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
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.info.AmbushInfoQuestion;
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

public class AmbushNode extends GameEventNode {


    public AmbushNode()
    {

        // The three attack mode questions differ only in their two flags. Like the other mode
        // switches down to LowProfileQuestion, each listens to both key presses and UI button
        // presses, so a mode can be picked from a key or a button.
        addChildToEventType(new AttackModeQuestion(true, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, true), KeyDownEvent.class, UIButtonDownEvent.class);

        // AmbushModeQuestion is registered even while this node is already the ambush mode; its
        // own code decides what choosing it again does.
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

        // Unit selection uses one question driven by mouse clicks, four SelectEntityQuestion
        // instances with arguments 0 to 3 reacting only to UI buttons, and next and previous unit
        // cycling on keys.
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);
        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);
        // ExitThisModeQuestion is the second of the three MouseDownEvent handlers, between
        // SelectEntityAtMouseQuestion and AmbushQuestion.
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        // AmbushInfoQuestion is the only child bound to mouse movement.
        addChildToEventType(new AmbushInfoQuestion(), MouseMoveEvent.class);

        // Placing the ambush is the last child registered for MouseDownEvent.
        addChildToEventType(new AmbushQuestion(), MouseDownEvent.class);

    }

    @Override
    public void activate(GameEventNode previous) {
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // Adds a UnitReticle for the current unit; deactivate removes all reticles of that type.
        scene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);
        Cursors.set(Cursors.ARROW_ATTACK);
        Entity entity = Queries.simulation.getCurrentUnit();
        // The current unit must have a weapon, because the weapon is dereferenced both for the
        // range highlight and when choosing the idle pose.
        Weapon weapon = entity.getWeapon();
        scene.gameUI.addWeaponRangeHighlight(entity, weapon, false );
        // A pistol gets PistolIdle; every other weapon type falls back to RifleIdle.
        Queries.getTacticalSimulation().enqueueCommand(new SyncAnimationCommand(entity, weapon.weaponType == Weapon.WeaponType.Pistol? UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));

    }

    public void deactivate(GameEventNode next)
    {
        // Clears highlight layers 1 and then 0 by number, rather than undoing activate's range
        // highlight by name.
        GameData.gameUI.clearHighlightedTilesLayer(1);
        GameData.gameUI.clearHighlightedTilesLayer(0);

        // All ambush overlays are hidden first and then rebuilt, so the overlay is redrawn after
        // any ambush placed in this mode.
        GameData.gameUI.hideAllAmbushes();
        GameData.gameUI.rebuildAmbushTiles();

        // Replaces the ARROW_ATTACK cursor set in activate.
        Cursors.set(Cursors.ARROW);

        // A unit that now holds an ambush keeps the pose synced in activate. Only units without an
        // ambush are put back on their regular idle animation through a queued command.
        Entity entity = Queries.simulation.getCurrentUnit();
        if(!Queries.simulation.doesEntityHoldAmbush(entity))
            Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(entity));
        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // Removes the unit reticle added in activate. activate reaches gameUI through the scene,
        // while the highlight and ambush calls above go through GameData.gameUI.
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);




    }
}
