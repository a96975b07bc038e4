/*
 * Bleed damage effect. Each apply rolls an amount and builds a sequence that pans the camera to
 * the entity, waits, lowers current health, plays the hit sound and shows a damage window. When
 * the roll would be lethal, it also adds death handling and kill statistics. The sequence goes
 * into the turn-begin sequence instead of running at once, while save-slot statistics are updated
 * immediately. cease and cancel do nothing, so damage already dealt is never reverted.
 */
package com.alrovel.pulp.gameplay.logic.buffs.effects.entity;

import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.AdventureStats;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.commands.RunnableCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.audio.PlaySoundCommand;
import com.alrovel.pulp.gameplay.commands.camera.MoveCameraToTileCommand;
import com.alrovel.pulp.gameplay.commands.entity.AdjustAttributeCommand;
import com.alrovel.pulp.gameplay.commands.entity.DelayCommand;
import com.alrovel.pulp.gameplay.commands.meta.AdjustGameStatCommand;
import com.alrovel.pulp.gameplay.logic.buffs.BuffEffect;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EncounterUI;

public class BleedHealthEffect implements BuffEffect<Entity> {

	private int minAmount;
	private int maxAmount;
	/**
	 * Amount rolled by the latest apply. The damage-window lambda reads this field when its
	 * command runs, not a value taken at queue time.
	 */
	private int effectiveAmount;

	public BleedHealthEffect(int minAmount, int maxAmount) {
		this.minAmount = minAmount;
		this.maxAmount = maxAmount;
	}


	@Override
	public void apply(Entity actor) {
		effectiveAmount = PulpHero.context.scene.random.nextInt(minAmount, maxAmount);

		SequenceCommand sequenceCommand = new SequenceCommand<>(null);
		sequenceCommand.addCommand(new MoveCameraToTileCommand(Queries.getTacticalSimulation().getGameScene().panner,
				actor.tileX, actor.tileY, 0.5f));
		sequenceCommand.addCommand(new DelayCommand(0.5f));
		sequenceCommand.addCommand(new AdjustAttributeCommand(actor, Entity.EntityAttribute.CurrentHealth, -effectiveAmount));
		sequenceCommand.addCommand(new PlaySoundCommand(PulpHero.sounds.getSound(actor.soundSetId, "Hit")));
		sequenceCommand.addCommand(new RunnableCommand(() -> {
			((EncounterUI)PulpHero.context.scene.gameUI).addDamageWindow(actor, Math.abs(effectiveAmount), 0, false);
		}));
		AdventureStats adventureStats = PulpHero.currentSaveSlot.getAdventureStats();
		// Damage statistics are credited only when actor.type is 1. They are added now, even
		// though the health change waits in the sequence.
		if (actor.type == 1)
		{
			Queries.getTacticalSimulation().stats.damageDealt += effectiveAmount;
			adventureStats.totalDamageDealt += effectiveAmount;
		}

		// Health has not changed yet because the adjust command is only queued, so lethality is
		// predicted: 5 current health minus a roll of 5 gives 0 and takes the die branch.
		if (actor.getAttribute(Entity.EntityAttribute.CurrentHealth) - effectiveAmount <= 0)
		{
			Queries.command.addDieSequence(sequenceCommand, actor, true);

			// Adventure Statistics
			if (actor.type == 1)
			{
				if (actor.entityType == Entity.EntityType.Nazi)
				{
					sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.NaziKills, 1));
				}
				else if ((actor.entityType == Entity.EntityType.Undead) || (actor.entityType == Entity.EntityType.Cultist) || (actor.entityType == Entity.EntityType.SporeBearer))
				{
					sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.UndeadKills, 1));

					if (actor.getEntityId().contains("zombie"))
					{
						sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.ZombieKills, 1));
					}
				}

				sequenceCommand.addCommand(new AdjustGameStatCommand(GameStatsType.BleedKills, 1));

				// Per-entity-id kill tally: the first kill stores 1 and later kills increment the
				// stored count.
				if (adventureStats.enemyKillCounter.containsKey(actor.getEntityId()))
				{
					adventureStats.enemyKillCounter.put(actor.getEntityId(), adventureStats.enemyKillCounter.get(actor.getEntityId()) + 1);
				}
				else
				{
					adventureStats.enemyKillCounter.put(actor.getEntityId(), 1);
				}
			}

			if (Queries.simulation.onlySporeBearersLive(Queries.simulation.getAIParty())) {
				Queries.command.addSporeBearerDieSequence(sequenceCommand);
			}
		}
		else
		{
			// A non-lethal hit ends with a one-second pause instead of the die sequence.
			sequenceCommand.addCommand(new DelayCommand(1.0f));
		}

		Queries.getTacticalSimulation().addToTurnBeginSequence(sequenceCommand);
	}


	@Override
	public void cease(Entity actor) { }


	@Override
	public void cancel(Entity actor) { }
}
