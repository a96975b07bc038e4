/*
 * Knock-out effect. apply records the entity's action and move point maxima, then queues a
 * sequence that marks it knocked out, plays its die sound and KO animations, and zeroes current
 * and maximum points. cease turns the knock-out into death, and cancel revives the entity; both
 * write back the recorded maxima. Every method enqueues a sequence owned by the actor on the
 * tactical simulation.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.UnitAnimationName;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.entity.AddActionCommand;
import com.alrovel.pulp.gameplay.commands.entity.ClearActionsCommand;
import com.alrovel.pulp.gameplay.commands.entity.DieCommand;
import com.alrovel.pulp.gameplay.commands.entity.KOCommand;
import com.alrovel.pulp.gameplay.commands.entity.ReviveCommand;
import com.alrovel.pulp.gameplay.commands.entity.SetAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.SyncAnimationCommand;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;

public class KOEffect implements BuffEffect<Entity> {

	/**
	 * Maxima captured by apply. If cease or cancel runs without a prior apply, these still hold 0.
	 */
	private int previousAP;
	private int previousMP;

	public KOEffect(){
	}

	@Override
	public void apply(Entity actor) {
		// Read before the queued zeroing commands run, so these hold the pre-knock-out values.
		previousAP = actor.getAttribute(Entity.EntityAttribute.ActionPoints);
		previousMP = actor.getAttribute(Entity.EntityAttribute.MovePoints);

		SequenceCommand sequenceCommand = new SequenceCommand<>(actor);
		sequenceCommand.addCommand(new KOCommand(actor));
		sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Die")));
		sequenceCommand.addCommand(new SyncAnimationCommand(actor, UnitAnimationName.KO));
		sequenceCommand.addCommand(new SyncAnimationCommand(actor, UnitAnimationName.KOIdle));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, 0));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.ActionPoints, 0));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.CurrentMovePoints, 0));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.MovePoints, 0));

		Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
	}


	@Override
	public void cease(Entity actor) {
		SequenceCommand sequenceCommand = new SequenceCommand<>(actor);
		// The entity dies, but its AP and MP maxima are written back afterward, leaving those
		// attributes as they were before the knock-out.
		sequenceCommand.addCommand(new DieCommand(actor, true));
		sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Die")));
		sequenceCommand.addCommand(new SyncAnimationCommand(actor, UnitAnimationName.Die));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.ActionPoints, previousAP));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.MovePoints, previousMP));

		Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
	}

	
	@Override
	public void cancel(Entity actor) {
		SequenceCommand sequenceCommand = new SequenceCommand<>(actor);
		sequenceCommand.addCommand(new ReviveCommand(actor));
		sequenceCommand.addCommand(Queries.animations.getIdleAnimationCommand(actor));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.ActionPoints, previousAP));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.MovePoints, previousMP));
		// A revived entity gets 1 current action point and 1 current move point, not its full
		// maxima, and its action list is reset to a single Neutral action.
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.CurrentActionPoints, 1));
		sequenceCommand.addCommand(new SetAttributeCommand(actor, Entity.EntityAttribute.CurrentMovePoints, 1));
		sequenceCommand.addCommand(new ClearActionsCommand(actor));
		sequenceCommand.addCommand(new AddActionCommand(actor, Entity.ActionType.Neutral));

		Queries.getTacticalSimulation().enqueueCommand(sequenceCommand);
	}

}
