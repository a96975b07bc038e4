/*
 * Holds a target in place for the effect's duration. A single circle of tiles is animated around a
 * position, the target's move points are zeroed on activation, and they are restored on
 * deactivation. The area never grows and turn notifications do nothing, so the effect acts only
 * through activate, deactivate and cancel.
 */
package com.alrovel.pulp.gameplay.logic.area;

import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.AreaEffectAnimation;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.animation.effects.TilesAreaEffect;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.logic.Turn;
import com.alrovel.pulp.gameplay.logic.teo.IntervalTEO;
import com.alrovel.pulp.gameplay.logic.teo.TurnExpiringObject;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class NewSporeBearerAreaEffect extends TurnExpiringObject implements IntervalTEO {

	private AreaEffectAnimation animation;
	private TilesAreaEffect tilesAreaEffect;
	private Entity target;
	
	
	int previousAP;
	int previousMP;

	public NewSporeBearerAreaEffect(Turn turn, IntVector2 position, String effectId, int duration, int startRadius,
			Entity target) {
		super(duration, turn);

		Array<IntVector2> allTiles = new Array<IntVector2>(Queries.tiles.getTilesInCircle(position.x, position.y,
				startRadius, false, null));

		tilesAreaEffect = new TilesAreaEffect(allTiles);
		animation = new AreaEffectAnimation(tilesAreaEffect, PulpHero.areaEffectGroups.getEffectById(effectId));
		this.target = target;
	}

	@Override
	public void notifyOfNewTurn(Turn turn) {

	}

	@Override
	public void activate() {
		animation.start();
		
		// Both values are read before the queued commands zero the move points. deactivate
		// restores MovePoints from previousMP, so it depends on activate having run first.
		previousAP = target.getAttribute(Entity.EntityAttribute.ActionPoints);
		previousMP = target.getAttribute(Entity.EntityAttribute.MovePoints);

		// The commands run in order: a hit animation, then the cover idle pose, then
		// CurrentMovePoints and MovePoints set to 0.
		SequenceCommand sequenceCommand = new SequenceCommand(target);
		sequenceCommand.addCommand(new SyncAnimationCommand(target, UnitAnimationName.CoverHit));
		sequenceCommand.addCommand(new SyncAnimationCommand(target, UnitAnimationName.CoverIdle));
		sequenceCommand.addCommand(new SetAttributeCommand(target, Entity.EntityAttribute.CurrentMovePoints, 0));
		sequenceCommand.addCommand(new SetAttributeCommand(target, Entity.EntityAttribute.MovePoints, 0));
		Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);

	}

	@Override
	public void deactivate() {
		animation.stop();
		SequenceCommand sequenceCommand = new SequenceCommand(target);
		sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(target));
		// MovePoints goes back to the saved value, while CurrentMovePoints is set to 1 rather than
		// to its earlier value.
		sequenceCommand.addCommand(new SetAttributeCommand(target, Entity.EntityAttribute.MovePoints, previousMP));
		sequenceCommand.addCommand(new SetAttributeCommand(target, Entity.EntityAttribute.CurrentMovePoints, 1));
		Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
		
	}

	@Override
	public void cancel() {
		// Cancelling runs the full deactivation, so the target's move points are restored as well.
		deactivate();
	}
}
