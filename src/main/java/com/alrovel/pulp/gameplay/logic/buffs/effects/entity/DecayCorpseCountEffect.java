/*
 * Counts applies of a corpse-decay buff. On the apply whose count reaches the decay time, it
 * schedules the corpse's detonation at turn begin, unless the corpse was already consumed. The
 * scheduled sequence locks the camera on the corpse, then hides and sinks it. It then spawns an
 * explosion from its active grenade's effect data, applies that grenade's damage reaction at the
 * corpse's tile and finally releases the camera.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.math.IntVector3;
import com.alrovel.game.graphics.voxel.ColorChannel;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.animation.ExplosionAnimation;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.camera.LockCameraCommand;
import com.alrovel.pulp.gameplay.commands.camera.ReleaseCameraLockCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.entity.MoveHeightByCommand;
import com.alrovel.pulp.gameplay.effects.GrenadeEffectData;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Grenade;
import com.alrovel.pulp.gameplay.queries.Queries;

public class DecayCorpseCountEffect implements BuffEffect<Entity> {

	private int decayTime;
	private int decayCount;

	public DecayCorpseCountEffect(int decayTime){
		this.decayTime = decayTime;
		this.decayCount = 0;
	}


	@Override
	public void apply(Entity actor) {

		decayCount++;
		// Equality rather than >= makes this fire at most once: with decayTime 3, the first two
		// applies only count and the third schedules the sequence.
		if(decayCount == decayTime && !actor.corpseConsumed){
			SequenceCommand sequenceCommand = new SequenceCommand<>(null);

			// The grenade is read now, then captured by the lambda and passed to the damage
			// reaction below.
			Grenade grenade = actor.getActiveGrenade();
			sequenceCommand.addCommand(new LockCameraCommand(Queries.getTacticalSimulation().getGameScene().panner, actor));
			sequenceCommand.addCommand(new DelayCommand(1.0f));
			// corpseConsumed is set only when this command runs in the turn-begin sequence, not
			// when it is queued.
			sequenceCommand.addCommand(new RunnableCommand(() -> {
				actor.getUnitAnimation().setColor(ColorChannel.HiddenTint, Color.CLEAR);
				actor.corpseConsumed = true;
				Queries.getTacticalSimulation().enqueueCommand(new SequenceCommand<>(null, new MoveHeightByCommand(actor, -12f, 5.5f)));

				// The explosion animation is created directly rather than through a command
				GrenadeEffectData effectData = PulpHero.grenadeEffects.getEffectById(grenade.effectId);
				IntVector2 tmpIVec2 = new IntVector2();
				Queries.graphics.convertGameplayTileToGraphicsTilePosition(tmpIVec2, actor.tileX, actor.tileY);
				Queries.graphics.getTileCenterInPixels(tmpIVec2, tmpIVec2.x, tmpIVec2.y);
				IntVector3 explosionPosition = new IntVector3(tmpIVec2, 0);
				new ExplosionAnimation(explosionPosition, effectData);
			}));
			// Comes after the explosion command in the sequence, so the damage reaction follows
			// the hide, sink and explosion steps.
			sequenceCommand.addCommand(Queries.command.getGrenadeDamageReaction(actor, grenade, actor.tileX, actor.tileY, true));
			sequenceCommand.addCommand(new DelayCommand(0.5f));
			sequenceCommand.addCommand(new ReleaseCameraLockCommand(Queries.getTacticalSimulation().getGameScene().panner));
			Queries.getTacticalSimulation().addToTurnBeginSequence(sequenceCommand);
		}
	}


	@Override
	public void cease(Entity actor) { }


	@Override
	public void cancel(Entity actor) { }
}
