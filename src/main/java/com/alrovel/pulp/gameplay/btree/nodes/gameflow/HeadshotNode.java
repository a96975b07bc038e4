/*
 * Runs the headshot targeting mode of the turn flow. While active, it marks the current unit with
 * a reticle, highlights every target that getHeadshotableTargets returns for the unit's weapon,
 * draws that weapon's range, and puts the unit in a pistol or rifle idle pose. Mouse moves and key
 * presses refresh the attack cursor, and a mouse press goes to HeadshotTargetQuestion to pick the
 * target. On leaving, the mode clears its highlights, reticles, tooltip and hit chances, and it
 * returns the unit to idle unless the next node is inAction.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.GameEventNodes;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HeadshotTargetQuestion;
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

public class HeadshotNode extends GameEventNode {

	public HeadshotNode() {
		// The cursor also refreshes on key down and key up, so pressing or releasing a key redraws
		// the headshot cursor without the mouse moving.
		addChildToEventType(new UpdateMiscAttackModeCursorQuestion(TooltipsHelper.EntityTooltipAction.Headshot,
				null), MouseMoveEvent.class, KeyDownEvent.class, KeyUpEvent.class);

		addDefault();

		addChildToEventType(new HeadshotTargetQuestion(), MouseDownEvent.class);
		addFlowQuestions();
	}

	@Override
	public void activate(GameEventNode from) {
		GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

		Entity unit = Queries.simulation.getCurrentUnit();
		gameScene.gameUI.addEntityReticle(unit, HighlightTileType.UnitReticle);

		// The target list depends on both the unit and its current weapon; if the array is empty,
		// no enemy gets the EnemyTarget highlight.
		Array<Entity> enemies = Queries.entities.getHeadshotableTargets(unit, unit.getWeapon());
		for (Entity enemy : enemies) {
			gameScene.gameUI.addEntityHighlight(HighlightObjectsType.EnemyTarget, enemy);
		}

		Weapon weapon = unit.getWeapon();
		gameScene.gameUI.addWeaponRangeHighlight(unit, weapon, false);

		// Every weapon type other than Pistol falls through to RifleIdle.
		Queries.getTacticalSimulation().enqueueCommand(
				new SyncAnimationCommand(unit,
						weapon.weaponType == Weapon.WeaponType.Pistol ?
								UnitAnimationName.PistolIdle : UnitAnimationName.RifleIdle));
	}

	@Override
	public void deactivate(GameEventNode to) {
		GameScene gameScene = Queries.getTacticalSimulation().getGameScene();

		// No idle animation is queued when handing over to inAction; any other destination sends
		// the unit back to idle.
		if (to != GameEventNodes.inAction) {
			Entity unit = Queries.simulation.getCurrentUnit();
			Queries.getTacticalSimulation().enqueueCommand(Queries.animations.getIdleAnimationCommand(unit));
		}

		// Layers 1 and 0 hold the range tiles drawn in activate. AttackReticle is cleared as well,
		// even though activate only adds UnitReticle, so reticles added while in this mode are
		// also removed.
		gameScene.gameUI.clearHighlightedTilesLayer(1);
		gameScene.gameUI.clearHighlightedTilesLayer(0);
		gameScene.gameUI.clearEntityHighlights();
		gameScene.gameUI.clearEntityReticles(HighlightTileType.UnitReticle);
		gameScene.gameUI.clearEntityReticles(HighlightTileType.AttackReticle);
		gameScene.gameUI.hideTooltip();
		gameScene.gameUI.clearEntityHitchances();
	}
}
