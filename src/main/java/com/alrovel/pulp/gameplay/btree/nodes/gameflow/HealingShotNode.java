/*
 * Runs the healing-shot targeting mode. On activation it marks the current unit, highlights a
 * circle one tile wider than the weapon's Range attribute, marks each living ally inside that
 * circle as a target, and puts the unit in a pistol or rifle idle pose. Mouse moves update the
 * healing-shot cursor, and a mouse press goes to HealingShotTargetQuestion; the attack, item,
 * misc, movement and flow questions are registered alongside these. On leaving, it clears the
 * highlights, reticle, tooltip and hit chances, and it returns the unit to idle unless the next
 * node is inAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HealingShotTargetQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.cursors.UpdateHealingShotQuestion;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.MouseMoveEvent;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.HighlightObjectsType;
import com.alrovel.pulp.gameplay.ui.HighlightTileType;

public class HealingShotNode extends GameEventNode {

	public HealingShotNode() {
		addChildToEventType(new UpdateHealingShotQuestion(), MouseMoveEvent.class);

		addAttackQuestions();
		addItemQuestions();
		addMiscQuestions();
		addMovementQuestions();
		addFlowQuestions();

		addChildToEventType(new HealingShotTargetQuestion(), MouseDownEvent.class);
		addFlowQuestions();
	}

	@Override
	public void activate(GameEventNode from) {
		GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

		gameScene.gameUI.addEntityReticle(Queries.simulation.getCurrentUnit(), HighlightTileType.UnitReticle);

		Entity unit = Queries.simulation.getCurrentUnit();
		Weapon weapon = unit.getWeapon();
		// The +1 widens the weapon range by one tile: a Range of 4 gives 5. The same value drives
		// both the drawn circle and the ally query, so the highlighted area and the marked allies
		// match.
		int range = unit.getWeaponAttribute(Weapon.WeaponAttribute.Range) + 1;
		gameScene.gameUI.addGenericRangeHighlight(unit, range, false);

		Array<Entity> allies = Queries.entities.getAlliesInCircle(unit, range);
		for (Entity ally : allies) {
			// Dead allies inside the circle are skipped, so they are not marked as AllyTarget.
			if (ally.state == Entity.EntityState.Dead) continue;

			gameScene.gameUI.addEntityHighlight(HighlightObjectsType.AllyTarget, ally);
		}

		//sync skills gun
		Queries.getTacticalSimulation().enqueueCommand(
				new SyncAnimationCommand(unit,
						weapon.weaponType == Weapon.WeaponType.Pistol ?
								UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));
	}

	@Override
	public void deactivate(GameEventNode to) {
		GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

		// When handing over to inAction, no idle command is queued; any other next node returns
		// the unit to idle.
		if (to != GameEventNodes.inAction) {
			Entity unit = Queries.simulation.getCurrentUnit();
			Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(unit));
		}

		// This undoes what activate drew: both tile layers, the ally highlights and the unit
		// reticle.
		gameScene.gameUI.clearHighlightedTilesLayer(1);
		gameScene.gameUI.clearHighlightedTilesLayer(0);
		gameScene.gameUI.clearEntityHighlights();
		gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
		gameScene.gameUI.hideTooltip();
		gameScene.gameUI.clearEntityHitchances();
	}
}
