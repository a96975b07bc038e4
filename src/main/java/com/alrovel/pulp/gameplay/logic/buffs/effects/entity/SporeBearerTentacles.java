/*
 * Tentacle effect that roots an entity. Construction gathers the tiles within a radius of a
 * position and prepares an area animation from the named effect group. apply starts that
 * animation, records the entity's points and queues cover-hit animations with move points zeroed.
 * cease stops the animation and queues the idle animation with move points restored, and cancel
 * does the same as cease.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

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
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class SporeBearerTentacles implements BuffEffect<Entity> {

	private TilesAreaEffect tilesAreaEffect;
	private AreaEffectAnimation animation;

	int previousAP;
	int previousMP;

	public SporeBearerTentacles(Turn cycleTurn, IntVector2 entityPosition, String effectId, int cycles, int startRadius){

		// The circle is fixed at construction from entityPosition and startRadius, so later
		// movement of the entity does not change the covered tiles.
		Array<IntVector2> allTiles = new Array<IntVector2>(Queries.tiles.getTilesInCircle(entityPosition.x, entityPosition.y, startRadius, true, null));
		this.tilesAreaEffect = new TilesAreaEffect(allTiles);
		this.animation = new AreaEffectAnimation(this.tilesAreaEffect, PulpHero.areaEffectGroups.getEffectById(effectId));
	}

	@Override
	public void apply(Entity actor) {

		// The area animation starts immediately, ahead of the queued animation commands for the
		// entity.
		animation.start();
		previousAP = actor.getAttribute(Entity.EntityAttribute.ActionPoints);
		previousMP = actor.getAttribute(Entity.EntityAttribute.MovePoints);

		SequenceCommand sequenceCommand = new SequenceCommand<>(actor);
		sequenceCommand.addCommand(new SyncAnimationCommand(actor, UnitAnimationName.CoverHit));
		sequenceCommand.addCommand(new SyncAnimationCommand(actor, UnitAnimationName.CoverIdle));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.CurrentMovePoints, 0));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.MovePoints, 0));

		Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
	}


	@Override
	public void cease(Entity actor) {
		animation.stop();
		SequenceCommand sequenceCommand = new SequenceCommand<>(actor);
		sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(actor));
		// Move points are set back to the value recorded in apply.
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.MovePoints, previousMP));
		// Current move points are refilled to the recorded maximum as well, not to whatever they
		// held before apply.
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.CurrentMovePoints, previousMP));

		Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
	}

	@Override
	public void cancel(Entity actor) {
		cease(actor);
	}
}
