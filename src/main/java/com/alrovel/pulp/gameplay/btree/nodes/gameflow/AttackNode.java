/*
 * Runs the attack targeting mode of a turn-based tactical scene as one node of an event-driven
 * behaviour tree. The constructor registers child questions and actions against the input event
 * types they answer. activate picks the weapon the current unit will attack with, enqueues a
 * matching idle-pose animation and draws reticles and highlights on the scene's game UI.
 * deactivate clears the shared mouse text and those UI layers, and restores the unit's idle
 * animation unless the next node is the in-action node. The two constructor flags shape both the
 * weapon choice and the attack questions.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameData;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.actions.info.MouseTextResetAction;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackExplosiveQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DoubleShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HunkerDownQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.LowProfileQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SidestepAttackUnitQuestion;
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
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

/**
 * Node active while the player aims an attack. Weapon selection and highlight drawing happen in
 * activate, not at construction.
 */
public class AttackNode extends GameEventNode {

    /**
     * When true, activate looks for a CloseCombat item in the unit's slots. The flag is also
     * handed to the target and explosive attack questions.
     */
    private boolean closeCombat;
    /**
     * Selects the fist weapon in activate, but only when closeCombat is false. It is passed on to
     * the same two questions.
     */
    private boolean isPunch;

	/**
	 * Wires every child once per node instance. A node built with different flags needs its own
	 * instance, because the flags are baked into the attack questions.
	 */
	public AttackNode(boolean closeCombat, boolean isPunch) {
        this.closeCombat = closeCombat;
        this.isPunch = isPunch;

        // Mouse moves refresh the attack cursor. The last registration in the constructor also
        // clears mouse text on the same event.
        addChildToEventType(new UpdateAttackModeCursorQuestion(), MouseMoveEvent.class);

        // The three AttackModeQuestion variants take different flag pairs, so the key or button
        // for each attack mode is answered here, as are the other mode switches below.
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


        // Mouse clicks can select an entity under the cursor. UI buttons select by the indices 0
        // to 3.
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);

        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);
        // A mouse click can also leave this mode. It shares MouseDownEvent with selection, the
        // attack questions and sidestep.
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);

        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        // Both click-to-attack questions get the same flags as this node, so their weapon handling
        // matches the highlights drawn in activate.
        addChildToEventType(new AttackTargetQuestion(closeCombat, isPunch), MouseDownEvent.class);
        addChildToEventType(new AttackExplosiveQuestion(closeCombat, isPunch), MouseDownEvent.class);

        // Sidestep attacks use the Default attack mode type whatever flags this node was built
        // with.
        addChildToEventType(new SidestepAttackUnitQuestion(AttackModeQuestion.AttackModeType.Default), MouseDownEvent.class);
        addChildToEventType(new MouseTextResetAction(), MouseMoveEvent.class);
    }

	/**
	 * Entered from any node. It puts the unit reticle on the current unit and then resolves one
	 * weapon. All target, explosive and range highlights depend on that weapon being non-null.
	 */
	@Override
	public void activate(GameEventNode previous) {

        GameScene scene = Queries.getTacticalSimulation().getGameScene();
        Entity currentUnit = Queries.simulation.getCurrentUnit();
        scene.gameUI.addEntityReticle(currentUnit, HighlightTileType.UnitReticle);

        Weapon weapon = null;

        // closeCombat is tested first, so a node with both flags true takes the close-combat path
        // and never uses the fist.
        if (closeCombat) {
            // Slot one wins when both slots hold a CloseCombat item. If neither does, weapon stays
            // null.
            if (currentUnit.slotOne.getItem() != null && currentUnit.slotOne.getItem().itemType == Item.ItemType.CloseCombat) {
                weapon = currentUnit.slotOne.getItem(Weapon.class);
            } else if (currentUnit.slotTwo.getItem() != null && currentUnit.slotTwo.getItem().itemType == Item.ItemType.CloseCombat) {
                weapon = currentUnit.slotTwo.getItem(Weapon.class);
            }

            // The KnifeIdle pose is enqueued even when no close-combat weapon was found.
            Queries.getTacticalSimulation().enqueueCommand(
                    new SyncAnimationCommand(currentUnit, UnitAnimationName.KnifeIdle));
        } else if (isPunch) {
            // Punch mode enqueues no idle animation, unlike the other two branches.
            weapon = PulpHero.weapons.getTheFist();
        } else {
            weapon = currentUnit.getWeapon();

            // Pistols get PistolIdle and every other weapon type gets RifleIdle. No animation is
            // enqueued when the unit has no weapon.
            if (weapon != null) {
                Queries.getTacticalSimulation().enqueueCommand(
                        new SyncAnimationCommand(currentUnit,
                                weapon.weaponType == Weapon.WeaponType.Pistol ? UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));
            }
        }

        // A null weapon leaves the mode with only the unit reticle and no target or range
        // highlights.
        if (weapon != null) {

            Array<Entity> targets = Queries.entities.getAttackableTargets(currentUnit, weapon);
            for (Entity t : targets) {
                scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, t);
            }

            // Any weapon that isn't CloseCombat also highlights targets reachable by sidestep,
            // using the same EnemyTarget style as the attackable ones.
            if (weapon.weaponType != Weapon.WeaponType.CloseCombat) {
                targets = Queries.entities.getSidestepableTargets(currentUnit);
                for (Entity t : targets) {
                    scene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, t);
                }
            }

            // Explosive objects are searched in a radius around the unit's tile. The radius is the
            // weapon's Range attribute as computed for this unit.
            Array<InteractiveGameObject> explosives = Queries.simulation.getExplosiveObjectsWithinRadius(currentUnit.tileX, currentUnit.tileY, currentUnit.getWeaponAttribute(Weapon.WeaponAttribute.Range, weapon));
            for (InteractiveGameObject o : explosives) {
                scene.gameUI.addInteractiveObjectHighlight(HighlightObjectsType.EnemyTarget, o);
            }

            // Draws the weapon range with the flag set to true. BleedNode passes false for its
            // range highlight.
            scene.gameUI.addWeaponRangeHighlight(currentUnit, weapon, true);
        }
	}

	/**
	 * Clears the mouse text, the idle animation and every highlight kind that activate and the
	 * children may add. It also clears attack reticles and the context window.
	 */
	@Override
	public void deactivate(GameEventNode next) {

        // Clears the text shown at the mouse pointer, which is shared through GameData, so it
        // doesn't carry over into the next node.
        GameData.mouseText = null;

        GameScene scene = Queries.getTacticalSimulation().getGameScene();

        // The idle animation is restored only when the next node isn't the in-action node. That
        // keeps the attack pose in place when an attack is carried out.
        if (next != GameEventNodes.inAction) {

            Entity currentUnit = Queries.simulation.getCurrentUnit();
            Queries.getTacticalSimulation().enqueueCommand(
                    Queries.animations.getIdleAnimationCommand(currentUnit));
        }

        // Both highlighted-tile layers are cleared along with entity and object highlights, the
        // context window, both reticle kinds and the tooltip.
        scene.gameUI.clearHighlightedTilesLayer(1);
        scene.gameUI.clearHighlightedTilesLayer(0);
        scene.gameUI.clearEntityHighlights();
        scene.gameUI.clearObjectHighlights();
        scene.gameUI.clearContextWindow();
        scene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
        scene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
        scene.gameUI.hideTooltip();
	}
}
